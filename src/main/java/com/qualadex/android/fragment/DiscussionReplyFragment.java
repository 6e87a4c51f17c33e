/*
 * Shows a reply form beneath one discussion comment and posts the typed text as a new discussion
 * entry whose parent is that comment. onCreate takes the comment from the navigation asset's extra
 * parcelable. onCreateView fills in the header and wires up the send button and the text box, and
 * onResume focuses the box and shows the keyboard. Pressing send disables the button and builds a
 * POST request; success pops the back stack through close(), and failure enables the button again.
 * mDiscussionAsset must be set in onCreate before onCreateView reads it.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.HashMap;

public class DiscussionReplyFragment extends BaseFragment
{
	/**
	 * The comment being replied to; its resource type, resource id and own id are copied into each
	 * reply.
	 */
	private DiscussionAsset mDiscussionAsset;
	private Button mSendButton;
	private EditText mReplyText;

	/**
	 * Close the dialog.
	 */
	private void close()
	{
		// The keyboard is hidden before popping, so it does not stay open over the previous
		// screen.
		Utils.hideKeyboard(mContext, mReplyText);
		mFragmentManager.popBackStack();
	}

	/**
	 * Create instance of ${@link DiscussionReplyFragment}.
	 *
	 * @param navigationItemAsset The data asset for this fragment.
	 */
	public static DiscussionReplyFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset)
	{
		DiscussionReplyFragment fragment = new DiscussionReplyFragment();
		Bundle args = new Bundle();
		args.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Submit the reply to the server.
	 */
	private void submitReply()
	{
		String comment = mReplyText.getText().toString();

		Debug.v("Submitted reply %s", comment);

		// Disabled while a request is pending so repeated taps cannot post twice; the failure
		// callback and the no-user branch enable it again, and success closes the screen instead.
		mSendButton.setEnabled(false);

		// Get the user object for auth.
		UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
		if (userAsset != null)
		{
			// A fresh asset is built rather than editing mDiscussionAsset: it carries the same
			// resource type and id so the reply lands on the same item, and its parentId is the
			// comment's id, which threads it under that comment.
			DiscussionAsset discussionAsset = new DiscussionAsset();
			discussionAsset.setResourceType(mDiscussionAsset.getResourceType());
			discussionAsset.setResourceId(mDiscussionAsset.getResourceId());
			discussionAsset.setMessage(comment);
			discussionAsset.setParentId(mDiscussionAsset.getId());

			// Assemble and execute network call.
			Api api = DiscussionAsset.class.getAnnotation(Api.class);
			new NetworkClient.Builder(mContext)
				.setUrl("https://api.example/api/v3/" + api.path())
				.setMethod(NetworkClient.Method.POST)
				.setRequestBody(discussionAsset.toString())
				.setUserAsset(userAsset)
				.setCallback(new NetworkClient.Callback()
				{
					@Override
					public void success(Response response)
					{
						Toast.makeText(mContext, R.string.comment_submitted, Toast.LENGTH_SHORT).show();

						close();
					}

					@Override
					public void failed(Response response)
					{
						Debug.v();

						mSendButton.setEnabled(true);

						// Status 999 means the network is unavailable.
						if (999 == response.status)
						{
							DiscussionFragment.showOfflineDialog(mContext);
						}
						else
						{
							Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
						}
					}
				})
				.buildAndExecute();

			// Tracking.
			HashMap<String, String> properties = new HashMap<>();
			// Tracking runs right after buildAndExecute returns, whatever the callback later
			// reports, and it needs mDiscussionAsset.flashcardAsset to be non-null.
			properties.put(mContext.getString(R.string.property_flashcard_id), String.valueOf(mDiscussionAsset.flashcardAsset.getId()));
			properties.put(mContext.getString(R.string.property_category_id), String.valueOf(mDiscussionAsset.flashcardAsset.getCategoryId()));
			Analytics.getInstance().trackEvent(R.string.event_replied_to_user_comment, properties);
		}
		else
		{
			// No active user could be loaded, so no request is sent; the button is enabled again
			// so the user can retry.
			mSendButton.setEnabled(true);
			Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view)
	{
		Debug.v(view.getId());

		// Both the close icon and the send button register this fragment as their listener in
		// onCreateView; other ids are ignored.
		switch (view.getId())
		{
			case R.id.button_send:
				submitReply();
				break;
			case R.id.close:
				close();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The navigation item's extra must be a DiscussionAsset or this cast throws.
		mDiscussionAsset = (DiscussionAsset) mNavigationItemAsset.getExtraParcelable();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_discussion_reply, container, false);

		TextView displayName = mView.findViewById(R.id.display_name);
		displayName.setText(getString(R.string.replying_to_x, mDiscussionAsset.getDisplayName()));

		ImageView close = mView.findViewById(R.id.close);
		close.setOnClickListener(this);

		TextView comment = mView.findViewById(R.id.comment);
		comment.setText(mDiscussionAsset.getMessage());

		mSendButton = mView.findViewById(R.id.button_send);
		mSendButton.setOnClickListener(this);

		mReplyText = mView.findViewById(R.id.reply);
		mReplyText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Send is enabled only for non-empty text, so "" disables it but a single space
				// enables it.
				mSendButton.setEnabled(!TextUtils.isEmpty(s.toString()));
			}
		});

		return mView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Request focus on the reply box & show the keyboard.
		mReplyText.requestFocus();
		// Runs on every resume, so the keyboard comes back each time the screen returns to the
		// foreground.
		Utils.showKeyboard(mContext, mReplyText);
	}

	@Override
	public void updateView(int type)
	{
	}
}

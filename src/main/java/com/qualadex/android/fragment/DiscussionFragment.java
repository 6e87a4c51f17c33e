/*
 * Shows a flashcard's discussion by fetching its comments from the server on each resume and
 * handing them to DiscussionAdapter as threads. The flashcard comes from the navigation item's
 * extra parcelable, and its type and id form the request's query, sent with the active user. On
 * success the JSON is parsed and folded into top-level comments that carry their replies; on a
 * failure with status 999 an offline dialog appears. Both callbacks check isAdded first, since the
 * response can arrive after the fragment has left its activity.
 */
package com.qualadex.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.adapter.DiscussionAdapter;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ResponseAssetDeserializer;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The discussion on the back of a flashcard (destination internal_discussion, the flashcard as the item's
 * extraParcelable): the flashcard, then its comments from the server with their replies.
 */
public class DiscussionFragment extends BaseFragment {
    /**
     * Created in onCreateView; each successful load replaces its data through updateData.
     */
    private DiscussionAdapter mAdapter;

    public static DiscussionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        DiscussionFragment fragment = new DiscussionFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tells the user that the discussion needs a connection.
     */
    public static void showOfflineDialog(@NonNull Context context) {
        // Static and needing only a context, so it can be shown without this fragment.
        new AlertDialog.Builder(context)
                .setMessage(R.string.discussion_offline)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_discussion, container, false);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter also gets the navigation item, which holds the flashcard shown above the
        // comments.
        mAdapter = new DiscussionAdapter(mContext, mNavigationItemAsset);
        recyclerView.setAdapter(mAdapter);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the screen refreshes the comments.
        loadDiscussion();
    }

    private void loadDiscussion() {
        // Precondition: the extra parcelable must be a FlashcardAsset; another type throws
        // ClassCastException and null throws on getType below.
        FlashcardAsset flashcard = (FlashcardAsset) mNavigationItemAsset.getExtraParcelable();
        // The endpoint path comes from the @Api annotation on DiscussionAsset, so the request URL
        // follows that model class.
        Api api = DiscussionAsset.class.getAnnotation(Api.class);
        new NetworkClient.Builder(mContext)
                .setUrl("https://api.example/api/v3/" + api.path() + "?resource_type=" + flashcard.getType() + "&resource_id=" + flashcard.getId())
                .setUserAsset(AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext)))
                .setCallback(new NetworkClient.Callback() {
                    @Override
                    public void success(Response response) {
                        // Only touches the adapter while the fragment is still attached.
                        if (isAdded()) {
                            mAdapter.updateData(toThreads(response.content));
                        }
                    }

                    @Override
                    public void failed(Response response) {
                        Debug.v(response);
                        // Any other failure is only logged; the list keeps its current data.
                        if (isAdded() && 999 == response.status) {
                            showOfflineDialog(mContext);
                        }
                    }
                })
                .buildAndExecute();
    }

    /**
     * @return the top-level comments in their order, each with its replies
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<DiscussionAsset> toThreads(String json) {
        // The deserializer is registered for ResponseData, so parsing into the raw class yields
        // DiscussionAsset items in data.assets.
        ResponseData<DiscussionAsset> data = new GsonBuilder()
                .registerTypeAdapter(ResponseData.class, new ResponseAssetDeserializer(DiscussionAsset.class, null))
                .create().fromJson(json, ResponseData.class);
        // LinkedHashMap keeps the server's order of top-level comments; a repeated id replaces the
        // value but keeps its first position.
        Map<Integer, DiscussionAsset> topLevel = new LinkedHashMap<>();
        for (DiscussionAsset discussion : data.assets) {
            // A parent id of null or 0 both mark a top-level comment.
            if (discussion.getParentId() == null || discussion.getParentId() == 0) {
                discussion.isTopLevel = true;
                topLevel.put(discussion.getId(), discussion);
            }
        }
        // A second pass, after every top-level comment is known, so a reply listed before its
        // parent still attaches: for [reply 7 with parent 3, comment 3], pass one stores 3 and
        // pass two adds 7 to it.
        for (DiscussionAsset discussion : data.assets) {
            // Only direct replies to top-level comments are attached; a comment whose parent id is
            // not a top-level id finds no parent and is left out of the result.
            DiscussionAsset parent = discussion.isTopLevel ? null : topLevel.get(discussion.getParentId());
            if (parent != null) {
                parent.replies.add(discussion);
            }
        }
        return new ArrayList<>(topLevel.values());
    }

    @Override
    public void updateView(int state) {
    }
}

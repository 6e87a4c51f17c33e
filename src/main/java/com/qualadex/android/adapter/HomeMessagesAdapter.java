/*
 * Feeds a ViewPager with at most four pages: an optional trial header page at position 0, followed
 * by Sailthru messages. updateMessages swaps in a new message list, upgrade status and header
 * flag, then calls notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, every page
 * is rebuilt from that new state. instantiateItem chooses the header or a message view, and
 * message lookup shifts the pager position by one when the header is shown. The trial page's
 * switch on the upgrade status sets its background, texts, countdown and dialogs, and picks the
 * purchase order and analytics source that its CTA button passes to the upgrade screen.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.TrialTimer;
import com.sailthru.mobile.sdk.model.Message;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HomeMessagesAdapter extends PagerAdapter {
	/**
	 * Caps the page count, header included. For example, a header plus five messages gives min(6,
	 * 4) = 4 pages, so only messages 0 to 2 appear.
	 */
	public static final int MAX_ITEMS = 4;

	/**
	 * Starts empty so getCount returns 0 before the first updateMessages call; updateMessages
	 * stores the caller's list by reference.
	 */
	private ArrayList<Message> mMessages = new ArrayList<>();
	private Context mContext;
	private UserHelper.UpgradeStatus mUpgradeStatus = new UserHelper.UpgradeStatus();
	private boolean mHasTrialHeaderMessage;
	private NavigationItemAsset mNavigationItemAsset;
	private LayoutInflater mLayoutInflater;

	public HomeMessagesAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
		Debug.v();

		mContext = context;
		mNavigationItemAsset = navigationItemAsset;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		Debug.v("position: %d", position);

		View view;

		// The header takes position 0 only when the flag is set; otherwise every position maps
		// straight to a message.
		if (mHasTrialHeaderMessage && position == 0) {
			view = getTrialMessageView(container);
		}
		else {
			view = getCarnivalMessageView(container, position);
		}

		// The inflated view is returned as the page key, so isViewFromObject can match it by
		// identity and destroyItem can remove it.
		container.addView(view);

		return view;
	}

	public void updateMessages(@NonNull ArrayList<Message> messages, @NonNull UserHelper.UpgradeStatus upgradeStatus, boolean hasTrialHeaderMessage) {
		Debug.v();

		mMessages = messages;
		mUpgradeStatus = upgradeStatus;
		mHasTrialHeaderMessage = hasTrialHeaderMessage;

		// Combined with POSITION_NONE, this drops and re-instantiates every page, so header, count
		// and status changes all show at once.
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		int trialExtra = mHasTrialHeaderMessage ? 1 : 0;
		int count = mMessages.size() + trialExtra;

		return Math.min(count, MAX_ITEMS);
	}

	/**
	 * Forces all pages to be recreated on notifyDataSetChanged().
	 */
	@Override
	public int getItemPosition(@NonNull Object object) {
		return POSITION_NONE;
	}

	public boolean hasTrialHeaderMessage() {
		return mHasTrialHeaderMessage;
	}

	private View getCarnivalMessageView(ViewGroup container, int position) {
		Debug.v();

		// Skips the header slot: with the header present, pager position 1 reads message 0 and
		// position 3 reads message 2.
		int carnivalPosition = mHasTrialHeaderMessage ? position - 1 : position;
		final Message message = mMessages.get(carnivalPosition);

		View messageView = mLayoutInflater.inflate(R.layout.home_message_item, container, false);
		TextView titleTextView = messageView.findViewById(R.id.title_text_view);
		ImageView imageView = messageView.findViewById(R.id.media_image_view);

		titleTextView.setText(message.getTitle());

		// A null or empty URL leaves the image view blank instead of handing Picasso nothing to
		// load.
		if (TextUtils.isEmpty(message.getImageURL())) {
			imageView.setImageDrawable(null);
		}
		else {
			Picasso.get().load(message.getImageURL()).into(imageView);
		}

		messageView.setOnClickListener(view -> CarnivalHelper.openMessage(mContext, message, R.string.event_viewed_sailthru_message));

		return messageView;
	}

	private View getTrialMessageView(@NonNull ViewGroup container) {
		Debug.v();

		View messageView = mLayoutInflater.inflate(R.layout.home_trial_message, container, false);
		TextView titleTextView = messageView.findViewById(R.id.trial_message_title);
		TextView detailsTextView = messageView.findViewById(R.id.trial_message_details);
		Button ctaButton = messageView.findViewById(R.id.cta_button);

		// Format title and subtitle depending on trial.
		UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
		// The leading ", " lets the greeting strings append the name directly; it is empty when
		// there is no user asset or no first name.
		String userFirstName = (userAsset != null && !TextUtils.isEmpty(userAsset.getFirstName()))
				? ", " + userAsset.getFirstName() : "";

		String tieredPricing = "Tiered Pricing";
		// Only the exact type "Tiered Pricing" switches the details and CTA wording to name the
		// product.
		boolean isTieredPricing = tieredPricing.equals(mUpgradeStatus.type);
		int propertyUpgradeScreenSource;
		final PurchaseOrderAsset purchaseOrder;

		// Expose the trial state on the title view.
		titleTextView.setContentDescription(mUpgradeStatus.status.name());

		switch (mUpgradeStatus.status) {
			// Active trial.
			case TRIAL_ACTIVE:
				// Set background and title.
				messageView.setBackgroundResource(R.drawable.home_trial_active_background);
				titleTextView.setText(mContext.getString(R.string.welcome_xx, userFirstName));

				purchaseOrder = mUpgradeStatus.highestTrialActivePurchaseOrder;

				// Without a purchase order or receipt, the timer, details text and CTA label keep
				// whatever the layout defines; only the background and title change.
				if (purchaseOrder != null && purchaseOrder.getPurchaseReceipt() != null) {
					long expiresAt = purchaseOrder.getPurchaseReceipt().getExpiresAt();
					String productName = purchaseOrder.getName();
					// Produces the day name, abbreviated month, day and 12-hour time with AM/PM in
					// the device locale.
					DateFormat format = new SimpleDateFormat("EEEE, MMM dd 'at' hh:mm aa", Locale.getDefault());
					String formattedDate = format.format(new Date(expiresAt));

					// Setup trial countdown timer; reset the activity when it finishes.
					TrialTimer trialTimer = messageView.findViewById(R.id.trial_timer);
					// Stores the raw expiry milliseconds as the timer's content description.
					trialTimer.setContentDescription(String.valueOf(expiresAt));
					trialTimer.setVisibility(View.VISIBLE);
					// When the countdown reaches its end, the activity is reset so the screen
					// reflects the expired state.
					trialTimer.setOnFinishedListener(() -> UserUtils.resetActivity(mContext, false));
					trialTimer.startCountDownTimer(expiresAt);

					// Free trial info.
					detailsTextView.setText(isTieredPricing
							? mContext.getString(R.string.free_trial_of_x_ends_at, productName, formattedDate)
							: mContext.getString(R.string.free_trial_ends_at, formattedDate));

					// CTA Button.
					ctaButton.setText(isTieredPricing
							? mContext.getString(R.string.purchase_x_now, productName)
							: mContext.getString(R.string.subscribe_now));
				}

				// Trial started dialog.
				UserHelper.checkForTrialStartedDialog(mContext, mNavigationItemAsset, mUpgradeStatus);

				// Analytics value for upgrade source view.
				propertyUpgradeScreenSource = R.string.property_upgrade_screen_source_home_screen_trial_countdown_view;
				break;
			// Expired trial.
			case TRIAL_EXPIRED:
				// Trial expired area.
				purchaseOrder = mUpgradeStatus.latestTrialExpiredPurchaseOrder;

				// Set background and title.
				messageView.setBackgroundResource(R.drawable.home_trial_ended_background);
				// The expired layout gets a margin_20 top gap above the title; the details view
				// gets margin_18 below it.
				titleTextView.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.margin_20), 0, 0);
				titleTextView.setText(mContext.getString(R.string.your_free_trial_has_ended, userFirstName));

				// CTA Button.
				ctaButton.setText(isTieredPricing
							? mContext.getString(R.string.purchase_x_now, purchaseOrder != null ? purchaseOrder.getName() : "")
							: mContext.getString(R.string.subscribe_now));

				// Offer text on details view.
				detailsTextView.setPadding(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.margin_18));
				// The offer text comes from AssetHelper.loadProductVar, given the offer-text and
				// unlock-access strings.
				detailsTextView.setText(AssetHelper.loadProductVar(mContext,
						mContext.getString(R.string.trial_expired_offer_text),
						mContext.getString(R.string.unlock_access)));

				// Trial expired dialog.
				UserHelper.showTrialExpired(mContext, container, mUpgradeStatus.latestTrialExpiredPurchaseOrder);

				// Analytics value for upgrade source view.
				propertyUpgradeScreenSource = R.string.property_upgrade_screen_source_home_screen_trial_expired_view;
				break;
			// Any other status leaves the layout's own background and texts, and the CTA opens the
			// upgrade screen with no purchase order.
			default:
				// Analytics value for upgrade source view.
				propertyUpgradeScreenSource = R.string.property_upgrade_screen_source_home_screen_trial_view;
				// purchaseOrder is final and captured by the click lambda, so every branch must
				// assign it.
				purchaseOrder = null;
		}

		// The listener captures the purchase order and source resource chosen by the switch, so it
		// reflects the status at the time the page was built.
		ctaButton.setOnClickListener(view -> {
			Debug.v("navigationItem: %s", mNavigationItemAsset);

			FragmentFactory.showUpgradeScreen(mContext, purchaseOrder,
					mContext.getString(propertyUpgradeScreenSource), null);

			// The tap is tracked after the upgrade screen has been requested.
			Analytics.getInstance().trackEvent(R.string.event_tapped_on_upgrade);
		});

		return messageView;
	}
}

/*
 * Fills in the preferred-subscription screen once subscription pricing details arrive.
 * setupUIWithSubscriptionDetails first chooses a header: the image layout when intro pricing
 * applies, otherwise the unlock layout, and each shows an HTML description. It then fills the
 * start button and the details line in one of three ways: trial, intro pricing or plain price. It
 * records the screen type for analytics in the first two cases and finally enables the button. The
 * layout, the arguments and the shared views such as mView and mStartButton come from the parent
 * class.
 */
package com.qualadex.android.fragment;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.ui.ContentWebView;
import com.squareup.picasso.Picasso;

/**
 * Fragment for the Preferred Subscription.
 */
public class PreferredSubscriptionFragment extends BasePreferredSubscriptionFragment {

    /**
     * Container that both header layouts are inflated into; it is looked up before either inflate
     * method runs, because both use it as their parent.
     */
    private FrameLayout mHeader;

    private void inflateHeaderAssetLayout() {
        // Inflate header layout
        LayoutInflater.from(mContext).inflate(R.layout.preferred_subscription_header_asset, mHeader);

        // Set description
        setHeaderDescription();

        // Setup purchase order image
        ImageView purchaseOrderImage = mView.findViewById(R.id.purchase_order_image);
        // A null or empty URL skips the image completely and leaves the view as it was inflated.
        String imageUrl = mPurchaseOrder.getUpgradeImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            String imagePath = Utils.getImagePathWithUrlAsDefault(mContext, imageUrl);

            // The image is resized to the screen width with a height of 0, which tells Picasso to
            // keep its aspect ratio.
            Picasso.get().load(imagePath)
                    .resize(getResources().getDisplayMetrics().widthPixels, 0).into(purchaseOrderImage);
        }
    }

    private void inflateHeaderUnlockLayout() {
        // Inflate header layout
        LayoutInflater.from(mContext).inflate(R.layout.preferred_subscription_header_unlock, mHeader);

        // Set description
        setHeaderDescription();
    }

    public static PreferredSubscriptionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull PurchaseOrderAsset purchaseOrderAsset) {
        // Notify
        Debug.v();

        // Create fragment
        PreferredSubscriptionFragment fragment = new PreferredSubscriptionFragment();

        // Setup the bundle
        BasePreferredSubscriptionFragment.setArguments(fragment, navigationItemAsset, purchaseOrderAsset);

        // Return instance
        return fragment;
    }

    private void setHeaderDescription() {
        // A null result means no description is available, and the web view keeps its inflated
        // content.
        String description = AssetHelper.loadProductVar(mContext, getString(R.string.trial_subscription_html), null);
        if (description != null) {
            ContentWebView contentWebView = mHeader.findViewById(R.id.description);
            contentWebView.setContent(null, description);
        }
    }

    /**
     * A trial takes priority: when trialPeriod is non-zero the trial texts are used even if intro
     * pricing is also available, and intro pricing then only changes the header and the wording of
     * the trial sentence.
     */
    @Override
    void setupUIWithSubscriptionDetails(@NonNull SubscriptionHelper.Details details) {
        // Get intro pricing state
        boolean introPricing = !mPurchaseOrder.hideIntroPricing() && details.introPricePeriod != null;

        // Setup header
        mHeader = mView.findViewById(R.id.header);
        // Because inflate is given mHeader as its root, whichever layout is chosen is attached
        // inside the header.
        if (introPricing) {
            inflateHeaderAssetLayout();
        } else {
            inflateHeaderUnlockLayout();
        }

        // Check if the user has a trial
        if (details.trialPeriod != 0) {
            // Free trial button
            mStartButton.setText(getString(R.string.start_x_day_free_trial, details.trialPeriod));

            // Free trial details
            String subscriptionDetails = getString(R.string.x_day_trial, details.trialPeriod) + " ";
            // Same test as introPricing; a trial followed by intro pricing gets the longer
            // three-part sentence.
            if (!mPurchaseOrder.hideIntroPricing() && details.introPricePeriod != null) {
                // The period suffix only appears when the intro price repeats: with 3 cycles the
                // intro price is followed by a slash and the period, while with 1 cycle it is
                // shown without one.
                subscriptionDetails += getString(R.string.then_x_per_y_for_first_x_period_and_a_per_b_after_first_x_period,
                        details.skuDetails.getIntroductoryPrice(), details.introPriceCycles > 1 ? "/" + details.introPricePeriod : "", details.introDuration,
                        details.skuDetails.getPrice(), details.subscriptionPricePeriod, details.introDuration);
            } else {
                subscriptionDetails += getString(R.string.then_x_per_y,
                        details.skuDetails.getPrice(), details.subscriptionPricePeriod);
            }

            // The trial text is built from resource strings and displayed as HTML, so any markup
            // in them is rendered.
            mSubscriptionDetails.setText(Html.fromHtml(subscriptionDetails));
            mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_trial));
        } else {
            // Is introductory pricing available?
            if (introPricing) {
                // Intro pricing button
                mStartButton.setAllCaps(false);
                // All caps is turned off so the longer discount sentence keeps its own casing.
                mStartButton.setText(getString(R.string.x_off_first_y_period_only_z_per_period,
                        details.percentDiscount, details.introDuration, details.skuDetails.getIntroductoryPrice(),
                        details.introPriceCycles > 1 ? "/" + details.introPricePeriod : ""));

                // Intro pricing details
                mSubscriptionDetails.setText(getString(R.string.pay_x_today_then_y_per_z_after_first_a_period,
                        details.skuDetails.getIntroductoryPrice(), details.skuDetails.getPrice(), details.subscriptionPricePeriod, details.introDuration));
                // The plain subscription case below records no screen type and hides the details
                // line.
                mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_intro_pricing));
            } else {
                // Subscribe button
                mStartButton.setText(getString(R.string.subscribe_x_per_y,
                        details.skuDetails.getPrice(), details.subscriptionPricePeriod));

                // Hide details
                mSubscriptionDetails.setVisibility(View.GONE);
            }
        }

        // Enable UI
        mStartButton.setEnabled(true);
    }

    @Override
    int getLayoutResourceId() {
        return R.layout.fragment_preferred_subscription;
    }

}

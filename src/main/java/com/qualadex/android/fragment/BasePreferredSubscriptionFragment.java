/*
 * Builds a subscription offer screen whose layout and price display come from subclasses. The
 * arguments carry a navigation item and one purchase order. onCreate reads that order, adds it to
 * the base class's purchase list and fills one analytics property map that every tracked event
 * reuses. onCreateView wires the buttons and leaves the start button disabled. Once purchase info
 * is ready, the order's SkuDetails are passed to the subclass as SubscriptionHelper.Details.
 * Clicks lead to the options screen, a purchase, or the base class's handling.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.HashMap;

/**
 * Subclasses provide the layout through getLayoutResourceId and render price text through
 * setupUIWithSubscriptionDetails.
 */
public abstract class BasePreferredSubscriptionFragment extends BaseUpgradeFragment {
    TextView mSubscriptionDetails;
    Button mStartButton;
    PurchaseOrderAsset mPurchaseOrder;

    /**
     * Filled once in onCreate and passed unchanged to every trackEvent call in this class.
     */
    HashMap<String, String> mAnalyticsProperties = new HashMap<>();

    /**
     * Static helper for subclass factories. It stores both assets under the keys that onCreate and
     * the base class read back.
     */
    static void setArguments(@NonNull Fragment fragment, @NonNull NavigationItemAsset navigationItemAsset, @NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        args.putParcelable(ARGS_PURCHASE_ORDER, purchaseOrderAsset);

        fragment.setArguments(args);
    }

    @LayoutRes
    abstract int getLayoutResourceId();

    /**
     * Called only from onPurchaseInfoReady, and only when the purchase order's SkuDetails has a
     * non-empty price.
     */
    abstract void setupUIWithSubscriptionDetails(@NonNull SubscriptionHelper.Details subscriptionDetails);

    /**
     * Hook called from onCreateView after the shared views are bound and before the legal views
     * are set up.
     */
    void setupAdditionalViews() {
        // Nothing to do yet.
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        return "Subscription";
    }

    @Override
    public void onClick(View view) {
        Debug.v(view.getId());

        switch (view.getId()) {
            case R.id.more_options: {
                // Records which button started the flow on the navigation item's extras before
                // they are handed to the next screen.
                mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen), getString(R.string.value_more_options));

                // Mastery apps get the screen that also receives this purchase order; other apps
                // get the one built from the navigation item alone.
                FragmentFactory.commitFragment(getParentFragmentManager(), App.getInstance(mContext).isMasteryApp()
                        ? SubscriptionMasteryFragment.newInstance(mNavigationItemAsset, mPurchaseOrder)
                        : SubscriptionFragment.newInstance(mNavigationItemAsset));

                Analytics.getInstance().trackEvent(R.string.event_viewed_membership_options, mAnalyticsProperties);
                break;
            }
            case R.id.start_btn: {
                mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen), getString(R.string.value_preferred));
                // The currently subscribed order is passed with the preferred order, so the
                // purchase flow can tell what the user already has.
                onBuyButtonClick(mPurchaseOrder, SubscriptionHelper.getCurrentlySubscribedPurchaseOrder(mContext));

                Analytics.getInstance().trackEvent(R.string.event_selected_start_subscription, mAnalyticsProperties);
                break;
            }
            case R.id.btn_close: {
                // No break here on purpose: after the dismissal is tracked, control falls through
                // to the default case so the base class still handles the close.
                Analytics.getInstance().trackEvent(R.string.event_dismissed_preferred_subscription_screen, mAnalyticsProperties);
            }
            default: {
                super.onClick(view);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            mPurchaseOrder = args.getParcelable(ARGS_PURCHASE_ORDER);

            // Without a purchase order, no order-specific analytics are added and
            // onPurchaseInfoReady leaves the screen untouched.
            if (mPurchaseOrder != null) {
                mPurchaseOrderAssets.add(mPurchaseOrder);

                mAnalyticsProperties.put(getString(R.string.property_purchase_order_id), String.valueOf(mPurchaseOrder.getId()));
                mAnalyticsProperties.put(getString(R.string.property_purchase_order_name), mPurchaseOrder.getName());
            }
        }

        mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_purchase));

        // Every non-null extra is copied as a string after the fixed properties, so an extra with
        // the same key replaces the earlier value.
        Bundle bundle = mNavigationItemAsset.getExtraBundle();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);

                if (value != null) {
                    mAnalyticsProperties.put(key, value.toString());
                }
            }
        }

        // If User has Trial Active, add in as an Analytic Property
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        if (UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE.equals(upgradeStatus.status)) {
            // Uses the highest active trial order from the upgrade status, minus the current
            // System.currentTimeMillis() value.
            long timeLeft = upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt() - System.currentTimeMillis();
            mAnalyticsProperties.put(getString(R.string.property_time_left_in_trial), String.valueOf(timeLeft));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(getLayoutResourceId(), container, false);

        mView.findViewById(R.id.btn_close).setOnClickListener(this);
        mView.findViewById(R.id.more_options).setOnClickListener(this);

        mSubscriptionDetails = mView.findViewById(R.id.subscription_details);

        mStartButton = mView.findViewById(R.id.start_btn);
        // Stays disabled until the subclass renders the subscription details.
        mStartButton.setEnabled(false);
        mStartButton.setOnClickListener(this);

        setupAdditionalViews();

        setupLegalViews();

        // If the billing client is already connected, product info is requested now. Otherwise
        // this view does not make the call.
        if (mBillingClient.isReady()) {
            getProductInfos();
        }

        return mView;
    }

    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();
        // Make sure that fragment is "attached" to the hosting Activity.
        if (isAdded()) {
            if (mPurchaseOrder != null) {
                SkuDetails skuDetails = mPurchaseOrder.getSkuDetails();
                if (skuDetails != null && !TextUtils.isEmpty(skuDetails.getPrice())) {
                    // The true flag is passed into the Details constructor along with the context
                    // and SkuDetails.
                    setupUIWithSubscriptionDetails(new SubscriptionHelper.Details(mContext, skuDetails, true));
                } else {
                    // Not available in the Play Store
                    mStartButton.setText(getString(R.string.not_available));
                }

                // Tracked whether or not a price was found, but only when a purchase order exists.
                Analytics.getInstance().trackEvent(R.string.event_viewed_preferred_subscription_screen, mAnalyticsProperties);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((BaseActivity) mContext).hideToolbar(true);
    }
}

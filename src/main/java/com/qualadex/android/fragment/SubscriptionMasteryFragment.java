/*
 * Shows a subscription upgrade screen. A loader supplies the purchase orders, which are cached.
 * When the billing client is ready, the user's active subscriptions are matched against those
 * orders before the base class fetches product details. updateView draws each order as a
 * selectable row, and tapping a row clears every row before selecting the tapped one. The start
 * button stays disabled until rows are drawn, and pressing it buys whichever row's status view is
 * selected.
 */
package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.loader.PurchaseOrderUpgradeLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class SubscriptionMasteryFragment extends BaseUpgradeFragment {

    private ViewGroup mOptionsHolder;
    private Button mStartButton;
    /**
     * Order to preselect, read from the arguments in onCreate; if it is null or not in the loaded
     * list, the first row is selected instead.
     */
    @Nullable
    private PurchaseOrderAsset mPurchaseOrderAsset;

    public SubscriptionMasteryFragment() {
    }

    /**
     * Packs the navigation asset and the optional preselected order into the fragment arguments,
     * so they are available again when the framework recreates the fragment.
     */
    public static SubscriptionMasteryFragment newInstance(@NonNull NavigationItemAsset asset, @Nullable PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();

        SubscriptionMasteryFragment fragment = new SubscriptionMasteryFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_NAVIGATION_ITEM_ASSET, asset);
        args.putParcelable(ARGS_PURCHASE_ORDER, purchaseOrderAsset);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Scans the rows in display order and buys the first one whose status view is selected,
     * passing the current subscription as the existing order. If no row is selected, nothing
     * happens. The row tags are set in updateView.
     */
    private void startPurchase() {
        Debug.v();

        for (int i = 0; i < mOptionsHolder.getChildCount(); i++) {
            View view = mOptionsHolder.getChildAt(i);
            View statusView = view.findViewById(R.id.status_view);
            if (statusView.isSelected()) {
                onBuyButtonClick((PurchaseOrderAsset) view.getTag(), SubscriptionHelper.getCurrentlySubscribedPurchaseOrder(mContext));
                break;
            }
        }
    }

    /**
     * Sets one row's selected state. The title and description are filled only once the order has
     * SKU details, so rows drawn before product info arrives keep their layout text. Tracking is
     * requested only for user taps, never while rows are first drawn.
     */
    private void updateSelectedView(@NonNull View view, @NonNull PurchaseOrderAsset purchaseOrderAsset, boolean selected, boolean trackingEvent) {
        Debug.v();

        View statusView = view.findViewById(R.id.status_view);
        statusView.setSelected(selected);

        SkuDetails skuDetails = purchaseOrderAsset.getSkuDetails();
        if (skuDetails != null) {
            TextView titleView = view.findViewById(R.id.title);
            TextView descriptionView = view.findViewById(R.id.description);

            String subscriptionPeriodText = SubscriptionHelper.getSubscriptionPeriodText(mContext, skuDetails);
            Debug.v("subscriptionPeriodText: %s", subscriptionPeriodText);

            titleView.setText(subscriptionPeriodText);
            // The selected row's period text is bold and all others are normal.
            titleView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);

            String subscriptionTrialPeriodText = SubscriptionHelper.getSubscriptionTrialPeriodText(mContext, skuDetails);
            Debug.v("subscriptionTrialPeriodText: %s", subscriptionTrialPeriodText);

            // With no trial text the description is hidden, so a row reused from a trial order
            // does not keep stale text.
            if (subscriptionTrialPeriodText == null) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setText(subscriptionTrialPeriodText);
                descriptionView.setVisibility(View.VISIBLE);
            }

        }

        if (trackingEvent) {
            trackSelectedPurchaseOrder(purchaseOrderAsset);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize the Loader
        mLoaderManager.initLoader(0, null, this);
    }

    @Override
    public void onClick(View view) {
        Debug.v(view.getId());

        switch (view.getId()) {
            case R.id.start_btn:
                startPurchase();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        Bundle args = getArguments();
        if (args != null) {
            // Stays null when no order was passed, which makes updateView fall back to the first
            // row.
            mPurchaseOrderAsset = args.getParcelable(ARGS_PURCHASE_ORDER);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_subscription_mastery, container, false);

        View closeButton = mView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        mOptionsHolder = mView.findViewById(R.id.options_holder);

        mStartButton = mView.findViewById(R.id.start_btn);
        mStartButton.setText(R.string.become_a_member);
        // Disabled until updateView has drawn at least one option, so startPurchase never runs on
        // an empty holder.
        mStartButton.setSelected(false);
        mStartButton.setEnabled(false);
        mStartButton.setOnClickListener(this);

        setupLegalViews();

        return mView;
    }

    @Override
    public void onLoadFinished(@NotNull Loader loader, Object data) {
        Debug.v("purchaseOrderAssets: %s", data);

        // Cache for later...
        mPurchaseOrderAssets = (ArrayList<PurchaseOrderAsset>) data;

        // If we're ready, request the product infos now...
        if (mBillingClient.isReady()) {
            // Marks subscribed orders first, then lets the base class look up product details;
            // onPurchaseInfoReady redraws once those arrive.
            getProductInfos();
        }

        // Update the view.
        updateView(0);
    }

    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();

        updateView(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        Debug.v();

        // Assumes the host activity is a BaseActivity; any other host would throw a
        // ClassCastException here.
        BaseActivity activity = (BaseActivity) mContext;
        activity.hideToolbar(true);
    }

    @Override
    public void updateView(int flag) {
        Debug.v();

        // An empty list leaves the existing rows and the start button state as they were.
        int purchaseOrderCount = mPurchaseOrderAssets.size();

        if (purchaseOrderCount > 0) {

            // Clears the old rows because this method runs again when product info arrives;
            // without this, rows would be duplicated.
            mOptionsHolder.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(mContext);

            // Matches by equals. For example, with three orders and the preset equal to the
            // second, selectedIndex is 1; if the preset is absent, indexOf gives -1 and the first
            // row is used.
            int selectedIndex = mPurchaseOrderAssets.indexOf(mPurchaseOrderAsset);
            selectedIndex = (selectedIndex != -1) ? selectedIndex : 0;

            for (int i = 0; i < purchaseOrderCount; i++) {
                PurchaseOrderAsset purchaseOrderAsset = mPurchaseOrderAssets.get(i);
                View view = inflater.inflate(R.layout.view_subscription_option, null, false);
                view.setTag(purchaseOrderAsset);
                view.setContentDescription(purchaseOrderAsset.getName());
                // Deselects every row without tracking, then selects and tracks only the tapped
                // one, so exactly one row stays selected.
                view.setOnClickListener((v) -> {
                    Debug.v();

                    for (int j = 0; j < mOptionsHolder.getChildCount(); j++) {
                        View childView = mOptionsHolder.getChildAt(j);
                        updateSelectedView(childView, (PurchaseOrderAsset) childView.getTag(), false, false);
                    }

                    updateSelectedView(v, (PurchaseOrderAsset) v.getTag(), true, true);
                });

                View divider = view.findViewById(R.id.divider_bottom);
                // Only the last row shows its bottom divider; with three orders, only i == 2 shows
                // it.
                divider.setVisibility((i == purchaseOrderCount - 1) ? View.VISIBLE : View.GONE);

                updateSelectedView(view, purchaseOrderAsset, selectedIndex == i, false);

                mOptionsHolder.addView(view);
            }

            mStartButton.setSelected(true);
            mStartButton.setEnabled(true);
        }
    }

    @Override
    void getProductInfos() {

        // First, query the user's active, subscribed purchases...
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, purchaseList) -> {

            // On a non-OK response no order is marked, but the product lookup still goes ahead.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Loop through each of the purchases:
                for (Purchase purchase : purchaseList) {

                    // Loop through each of the bundle's purchase orders:
                    for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
                        // This is the purchase order they're subscribed to!
                        if (purchaseOrderAsset.getGoogleProductId().equals(PurchaseHelper.getSkuFromPurchase(purchase))) {
                            // Add a placeholder receipt to the purchase order.
                            purchaseOrderAsset.setPurchaseReceipt(new PurchaseReceiptAsset());
                            break;
                        }
                    }
                }
            }

            // If we don't get the results that we're expecting just proceed as if nothing has happened.
            super.getProductInfos();
        });
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        // Same type string that onCreateLoader passes to the loader.
        return "Subscription";
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Loads the orders of type "Subscription" for the id-0 loader started in
        // onActivityCreated.
        return new PurchaseOrderUpgradeLoader(mContext, "Subscription");
    }
}

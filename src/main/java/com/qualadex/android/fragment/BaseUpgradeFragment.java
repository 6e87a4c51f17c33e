/*
 * Drives in-app purchases for an upgrade screen through the Play Billing client: it connects in
 * onCreate, loads store details for the fragment's purchase orders, launches a purchase or
 * subscription change, and reacts to purchase updates. A successful connection calls
 * getProductInfos, which attaches SkuDetails (and, for subscriptions, an intro-pricing flag taken
 * from purchase history) to each PurchaseOrderAsset in mPurchaseOrderAssets, then posts
 * onPurchaseInfoReady through mHandler. A buy click later reads those SkuDetails, so purchaseItem
 * does nothing for an asset that never received them. Valid purchases reported to
 * onPurchasesUpdated end in onPurchaseCompleted, which reloads or closes the hosting activity, and
 * each stage also sends an analytics event.
 */
package com.qualadex.android.fragment;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.OK;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED;
import static com.android.billingclient.api.BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserUtils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.activity.TiersUpgradeActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * The fragment is both the connection listener and the purchase listener of the client built in
 * onCreate, so the billing callbacks below are delivered to this instance.
 */
public abstract class BaseUpgradeFragment extends BaseFragment implements BillingClientStateListener, PurchasesUpdatedListener {

    /**
     * Bundle argument key for a purchase order, package-private so subclasses in this package
     * share one key.
     */
    static final String ARGS_PURCHASE_ORDER = "args_purchase_order";

    /** Variable to keep track of the number of connection attempts already made to BillingClient. */
    private int mReconnectCount = 0;

    /**
     * Orders the subclass displays; getProductInfos writes SkuDetails and intro-pricing flags into
     * these same objects, and purchase processing receives the list to match purchases against.
     */
    ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets = new ArrayList<>();

    /** Main BillingClient library object through which we have access to all its functionality. */
    BillingClient mBillingClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Initialize our BillingClient and connect to the Google Play store.
        mBillingClient = BillingClient.newBuilder(mContext)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // The connection is asynchronous and reports to onBillingSetupFinished, which starts the
        // product query, so nothing is queried until it succeeds.
        mBillingClient.startConnection(this);

        // mNavigationItemAsset comes from the base fragment and must already be set here, or this
        // line throws.
        mTitle = mNavigationItemAsset.getName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the connection opened in onCreate so the client does not outlive the fragment.
        mBillingClient.endConnection();
    }

    @Override
    public void updateView(int state) {}

    @Override
    public void onClick(View v) {
        Debug.v(v.getId());
        if (v.getId() == R.id.btn_close) {
            ((BaseActivity)mContext).onBackPressed();
        }
    }

    /**
     * Shows each legal link only when the layout contains its view and the product supplies
     * non-empty text for it; otherwise the view keeps its layout visibility. A click opens a
     * dialog with that text as subtitle. mView must already be inflated.
     */
    void setupLegalViews() {
        Debug.v();
        final View tvPrivacyPolicy = mView.findViewById(R.id.privacy_policy);
        if (tvPrivacyPolicy != null) {
            // The resource string serves as the lookup key and null as the default, so a missing
            // entry leaves the link hidden.
            final String privacyPolicy = AssetHelper.loadProductVar(mContext,
                    getString(R.string.privacy_policy), null);

            if (!TextUtils.isEmpty(privacyPolicy)) {
                tvPrivacyPolicy.setVisibility(View.VISIBLE);
                tvPrivacyPolicy.setOnClickListener(view ->
                        new CustomDialogFragment.Builder(mContext)
                                .setTitle(R.string.privacy_policy_title)
                                .setSubTitle(privacyPolicy)
                                .create()
                                .show());
            }
        }

        final View tvTermsConditions = mView.findViewById(R.id.terms_conditions);
        if (tvTermsConditions != null) {
            final String termsConditions = AssetHelper.loadProductVar(mContext,
                    getString(R.string.terms_and_conditions), null);

            if (!TextUtils.isEmpty(termsConditions)) {
                tvTermsConditions.setVisibility(View.VISIBLE);
                tvTermsConditions.setOnClickListener(view ->
                        new CustomDialogFragment.Builder(mContext)
                                .setTitle(R.string.terms_conditions)
                                .setSubTitle(termsConditions)
                                .create()
                                .show());
            }
        }
    }

    /**
     * Passed to PurchaseHelper.getBillingType to pick the store product type; a null type makes
     * both getProductInfos and the cancel check do nothing.
     */
    protected abstract String getPurchaseOrderTypeName();

    /**
     * Runs on mHandler once the orders carry their SkuDetails and, for subscriptions, their
     * intro-pricing flags.
     */
    protected abstract void onPurchaseInfoReady();

    /**
     * Send a selected subscription type analytics event including
     * the purchaseOrderId and purchaseOrderName metadata.
     *
     * @param purchaseOrderAsset needed for purchaseOrderId and purchaseOrderName.
     */
    void trackSelectedPurchaseOrder(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();

        final Map<String, String> selectedMap = new HashMap<>();
        selectedMap.put(getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderAsset.getId()));
        selectedMap.put(getString(R.string.property_purchase_order_name), purchaseOrderAsset.getName());

        final Bundle navigationParams = mNavigationItemAsset.getExtraBundle();
        if (navigationParams != null) {
            Set<String> keys = navigationParams.keySet();
            Object extra;
            // Every non-null navigation extra is copied as its string form; an extra whose key
            // matches one of the two order properties overwrites that value.
            for (String key : keys) {
                extra = navigationParams.get(key);
                if (extra != null) {
                    selectedMap.put(key, extra.toString());
                }
            }
        }

        Analytics.getInstance().trackEvent(
                R.string.event_selected_subscription_type,
                selectedMap);
    }

    void onBuyButtonClick(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        // Plain purchase with no subscription being replaced.
        onBuyButtonClick(purchaseOrderAsset, null);
    }

    /**
     * A non-null oldPurchaseOrderAsset turns the purchase into a change from that subscription.
     * The analytics events are sent after purchaseItem returns, whether or not a flow was
     * launched.
     */
    void onBuyButtonClick(@NonNull PurchaseOrderAsset purchaseOrderAsset,
                          @Nullable PurchaseOrderAsset oldPurchaseOrderAsset) {
        Debug.v(purchaseOrderAsset);

        // Start purchase flow for this item.
        Activity activity = getActivity();
        purchaseItem(activity, purchaseOrderAsset, oldPurchaseOrderAsset, true);

        // Track event for starting purchase transaction.
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(mContext.getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderAsset.getId()));
        Analytics.getInstance().trackEvent(R.string.event_started_purchase_transaction, eventMap);
        Analytics.getInstance().trackEvent(R.string.event_upgrade_button_pressed, eventMap);
    }

    /**
     * Launches the store flow from the SkuDetails that getProductInfos stored on the asset;
     * without them, or with an empty sku or type, it returns silently and sends no analytics.
     * attemptReconnect permits one retry after a reconnect, and the retry passes false so a second
     * disconnect is not retried.
     */
    private void purchaseItem(@NonNull Activity activity,
                              @NonNull PurchaseOrderAsset purchaseOrderAsset,
                              @Nullable PurchaseOrderAsset oldPurchaseOrderAsset,
                              boolean attemptReconnect) {
        // Retrieve a value for SkuDetails that we got when we called querySkuDetailsAsync.
        SkuDetails skuDetails = purchaseOrderAsset.getSkuDetails();
        Debug.v("skuDetails: %s, purchaseOrderAsset: %s", skuDetails, purchaseOrderAsset);
        if (skuDetails != null) {
            final String skuId = skuDetails.getSku();
            final String type = skuDetails.getType();
            if (!TextUtils.isEmpty(skuId) && !TextUtils.isEmpty(type)) {
                final BillingFlowParams.Builder billingFlowBuilder = BillingFlowParams
                        .newBuilder()
                        .setSkuDetails(skuDetails);

                if (oldPurchaseOrderAsset != null) {
                    final PurchaseReceiptAsset oldPurchaseReceiptAsset = oldPurchaseOrderAsset.getPurchaseReceipt();
                    // A subscription change needs the old purchase token, kept in the receipt's
                    // subscription data; without it the user sees a toast and no flow starts.
                    if (oldPurchaseReceiptAsset == null || TextUtils.isEmpty(oldPurchaseReceiptAsset.getSubscriptionData())) {
                        Debug.v("Unable to change subscription. Missing old subscription data");
                        Toast.makeText(mContext, R.string.cannot_modify_subscription, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // IMMEDIATE_WITH_TIME_PRORATION switches plans at once and credits the unused
                    // time of the old subscription toward the new one.
                    BillingFlowParams.SubscriptionUpdateParams updateParams =
                            BillingFlowParams.SubscriptionUpdateParams
                                    .newBuilder()
                                    .setOldSkuPurchaseToken(
                                            oldPurchaseReceiptAsset.getSubscriptionData())
                                    .setReplaceSkusProrationMode(IMMEDIATE_WITH_TIME_PRORATION)
                                    .build();

                    billingFlowBuilder.setSubscriptionUpdateParams(updateParams);
                }

                // Launch the billing flow
                final BillingResult result = mBillingClient.launchBillingFlow(activity, billingFlowBuilder.build());
                int responseCode = result.getResponseCode();
                Debug.v("Launch billing response: %d", responseCode);
                // Only these two codes get handling here; every other code, OK included, goes
                // straight to the analytics step, and the actual purchase result arrives later in
                // onPurchasesUpdated.
                switch (responseCode) {
                    case ITEM_ALREADY_OWNED:
                        // We can't buy this item (because it's already owned)
                        Debug.v("Attempted to purchase owned item. Resetting activity...");
                        UserUtils.resetActivity(activity, false);
                        break;
                    case SERVICE_DISCONNECTED:
                        // The billing service is disconnected. Try to reconnect and
                        // retry the purchase once without further reconnects.
                        if (attemptReconnect) {
                            // If reconnectClient has used up its attempts it starts no connection,
                            // this listener never fires and the purchase is not retried.
                            reconnectClient(new BillingClientStateListener() {
                                @Override
                                public void onBillingSetupFinished(@NonNull BillingResult result) {
                                    final int responseCode = result.getResponseCode();
                                    if (responseCode == BillingResponseCode.OK) {
                                        // Goes through the static helper with attemptReconnect
                                        // false, so this retry cannot start another reconnect.
                                        purchaseItemAfterReconnect(BaseUpgradeFragment.this, activity, purchaseOrderAsset, oldPurchaseOrderAsset, false);
                                    }
                                }

                                // Left empty, so a disconnect during this reconnect triggers no
                                // further attempt from this listener.
                                @Override
                                public void onBillingServiceDisconnected() {
                                }
                            });
                        }
                        break;
                }

                final Map<String, String> dataMap = new HashMap<>();
                // Records the launch response code, not the outcome of the purchase itself.
                dataMap.put(mContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(result.getResponseCode()));
                dataMap.put(mContext.getString(R.string.property_product_id), skuId);
                Analytics.getInstance().trackEvent(R.string.event_billing_service_launch_purchase_flow_response, dataMap);
            }
        }
    }

    /**
     * Query the store for the product details of our PurchaseOrders.
     */
    void getProductInfos() {
        // Both store queries are asynchronous; onPurchaseInfoReady is posted only when skuType is
        // non-null and the list is non-empty, so in either other case the subclass never receives
        // the ready callback.
        Debug.v("purchaseOrders: %s", mPurchaseOrderAssets);
        final String skuType = PurchaseHelper.getBillingType(getPurchaseOrderTypeName());
        if (skuType != null && mPurchaseOrderAssets.size() != 0) {
            final List<String> skuList = new ArrayList<>();

            // Add all the skus
            for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
                // Add this to our list of skus to request info on
                final String skuId = purchaseOrderAsset.getGoogleProductId();
                // Orders without a product id are left out of the query but still get the type
                // name and, below, a fallback SkuDetails.
                if (!TextUtils.isEmpty(skuId)) {
                    skuList.add(skuId);
                }

                // Set the purchaseOrderTypeName so we can get the cached purchase receipt
                purchaseOrderAsset.setPurchaseOrderTypeName(getPurchaseOrderTypeName());
            }

            SkuDetailsParams skuDetailsParams = SkuDetailsParams
                    .newBuilder()
                    .setSkusList(skuList)
                    .setType(skuType)
                    .build();

            // Get products infos
            mBillingClient
                .querySkuDetailsAsync(skuDetailsParams, (billingResult, list) -> {
                    final int responseCode = billingResult.getResponseCode();
                    Debug.v("Response code: %d", responseCode);
                    StringBuilder billingRawResponse = new StringBuilder();
                    // On a failed query or a null list no order is matched, and every order
                    // without details falls through to the fallback loop below.
                    if (responseCode == OK && list != null) {
                        // Set Product Infos
                        for (SkuDetails skuDetails : list) {
                            billingRawResponse
                                    .append(skuDetails.toString())
                                    .append("; ");
                            // Get the matching Purchase Order
                            // FIXME We makes the assumption that skuList and mPurchaseOrders
                            //  contain unique Skus that can be mapped one to one
                            for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
                                // Orders that already held SkuDetails from an earlier query are
                                // overwritten by the fresh match.
                                if (skuDetails.getSku().equals(purchaseOrderAsset.getGoogleProductId())) {
                                    purchaseOrderAsset.setSkuDetails(skuDetails);
                                    break;
                                }
                            }
                        }
                    }

                    // Check for PurchaseOrders that didn't get proper SkuDetails
                    for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
                        // Gives each remaining order SkuDetails built from just its product id and
                        // the type, with no price, so purchaseItem can still launch a flow for it.
                        // If the constructor rejects the text, the order stays without details and
                        // purchaseItem skips it.
                        if (purchaseOrderAsset.getSkuDetails() == null) {
                            // Create the SkuDetails manually
                            try {
                                final String skuDetailsString = "{\"productId\": " + purchaseOrderAsset.getGoogleProductId() +
                                        ", \"type\": " + skuType + "}";
                                purchaseOrderAsset.setSkuDetails(new SkuDetails(skuDetailsString));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The logged text is each returned SkuDetails followed by "; ", then "Response
                    // code: " and the code, so a failed query logs the code alone.
                    billingRawResponse
                            .append("Response code: ")
                            .append(responseCode);

                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put(mContext.getString(R.string.property_billing_raw_data), billingRawResponse.toString());
                    Analytics.getInstance().trackEvent(R.string.event_billing_service_info_response, dataMap);

                    // Only subscriptions look at purchase history; other product types post the
                    // ready callback straight away.
                    if (skuType.equals(BillingClient.SkuType.SUBS)) {
                        // Check to see if this user already has this sub
                        // Or if they have used this sub before.
                        mBillingClient.queryPurchaseHistoryAsync(skuType, (billingResult1, list1) -> {
                            final int responseCode1 = billingResult1.getResponseCode();
                            // Any history record for an order's product hides that order's intro
                            // price, whether or not the subscription is still active; a failed or
                            // empty history hides none.
                            if (responseCode1 == BillingResponseCode.OK && list1 != null && list1.size() != 0) {
                                for (PurchaseHistoryRecord purchaseHistoryRecord : list1) {
                                    for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
                                        if (purchaseOrderAsset.getGoogleProductId().equals(PurchaseHelper.getSkuFromPurchaseHistoryRecord(purchaseHistoryRecord))) {
                                            purchaseOrderAsset.setHideIntroPricing(true);
                                            break;
                                        }
                                    }
                                }
                            }
                            // Posted even when the history query fails, so the subscription path
                            // always reaches onPurchaseInfoReady once the detail query has
                            // returned.
                            mHandler.post(this::onPurchaseInfoReady);
                        });
                    } else {
                        mHandler.post(this::onPurchaseInfoReady);
                    }
                });
        }
    }

    /**
     * Caps attempts at two over the fragment's lifetime, a count shared by the disconnect listener
     * and the purchase retry; nothing here resets mReconnectCount, so once two attempts are made
     * later disconnects start no connection.
     */
    private void reconnectClient(@NonNull BillingClientStateListener billingClientStateListener) {
        // Try to reconnect at most twice
        final int maxReconnections = 2;
        if (mReconnectCount < maxReconnections) {
            mBillingClient.startConnection(billingClientStateListener);
            mReconnectCount ++;
        }
    }

    /**
     * This fires every time our BillingClient connects to the Google Play Store.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only OK starts the product query; any other setup result leaves the orders without
        // SkuDetails and no ready callback. A reconnect made through reconnectClient(this) lands
        // here too and runs the query again.
        final int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case BillingResponseCode.OK:
                getProductInfos();
                break;
        }
    }

    /**
     * This fires whenever we lose connection to the Google Play Store.
     */
    @Override
    public void onBillingServiceDisconnected() {
        // Try to reconnect
        reconnectClient(this);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        // Every update is first logged raw; purchaseMap then starts with valid-data false and is
        // filled as purchases are examined, and only a purchase that processPurchase accepts leads
        // to onPurchaseCompleted.
        int responseCode = billingResult.getResponseCode();
        Debug.v("responseCode: %d", responseCode);

        // Create our base map for this purchase update
        final Map<String, String> rawResponseMap = new HashMap<>();
        rawResponseMap.put(mContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(responseCode));
        rawResponseMap.put(mContext.getString(R.string.property_billing_raw_data), list != null ? list.toString() : "");
        Analytics.getInstance().trackEvent(R.string.event_billing_service_raw_purchase_response, rawResponseMap);

        final Map<String, String> purchaseMap = new HashMap<>();
        boolean hasValidPurchase = false;
        purchaseMap.put(mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(false));
        purchaseMap.put(mContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(responseCode));

        switch (responseCode) {
            case ITEM_ALREADY_OWNED:
                // We own this item. Hmm.. this should only be thrown if we try and purchase
                // the same item. You cannot purchase the same subscription on Google.
                break;
            case USER_CANCELED:
                // Go grab the latest purchases to see if they cancelled a pending purchase
                Debug.v("Purchase Canceled");
                String skuType = PurchaseHelper.getBillingType(getPurchaseOrderTypeName());
                if (skuType != null) {
                    // The query runs asynchronously, so purchaseMap is filled inside the callback,
                    // after this method has returned.
                    mBillingClient.queryPurchasesAsync(skuType, (billingResult1, list1) -> {
                        // Process the result.
                        boolean hasRecentPurchase = false;
                        final int responseCode1 = billingResult1.getResponseCode();
                        if (responseCode1 == BillingResponseCode.OK) {
                            for (Purchase purchase : list1) {
                                // Only process purchases made within the last five minutes
                                final long maxTime = 5 * 60 * 1000;
                                // Example: a purchase made 3 minutes ago is 180000 ms old, under
                                // the 300000 ms window, and is processed; one 6 minutes old is
                                // skipped.
                                if (System.currentTimeMillis() - purchase.getPurchaseTime() < maxTime) {
                                    if (PurchaseHelper.processPurchase(mContext, mBillingClient, purchase, mPurchaseOrderAssets, mNavigationItemAsset.getExtraBundle(), false)) {
                                        purchaseMap.put(mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(true));
                                        purchaseMap.put(mContext.getString(R.string.property_product_id), PurchaseHelper.getSkuFromPurchase(purchase));
                                        purchaseMap.put(mContext.getString(R.string.property_order_id), purchase.getOrderId());
                                        // Marks that this success was recovered after a cancel
                                        // response rather than reported in the update itself.
                                        purchaseMap.put(getString(R.string.property_caught_google_play_response_bug), String.valueOf(true));
                                        hasRecentPurchase = true;
                                    }
                                }
                            }
                        }

                        if (hasRecentPurchase) {
                            onPurchaseCompleted(purchaseMap);
                        }
                    });
                }
                break;
            case OK:
                if (list != null) {
                    for (Purchase purchase : list) {
                        // With several purchases the map keeps the raw data, product id and order
                        // id of the last one, while valid-data stays true once any purchase was
                        // accepted.
                        purchaseMap.put(mContext.getString(R.string.property_billing_raw_data), purchase.toString());
                        purchaseMap.put(mContext.getString(R.string.property_product_id), PurchaseHelper.getSkuFromPurchase(purchase));
                        purchaseMap.put(mContext.getString(R.string.property_order_id), purchase.getOrderId());
                        if (PurchaseHelper.processPurchase(mContext, mBillingClient, purchase, mPurchaseOrderAssets, mNavigationItemAsset.getExtraBundle(), false)) {
                            purchaseMap.put(mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(true));
                            hasValidPurchase = true;
                        }
                    }
                }

                if (hasValidPurchase) {
                    onPurchaseCompleted(purchaseMap);
                }
                break;
        }
    }

    /**
     * Sends the final purchase event, then shows a toast and either reloads a tiers activity in
     * place or finishes the host; any host other than TiersUpgradeActivity is cast to
     * BaseActivity.
     */
    private void onPurchaseCompleted(@NonNull Map<String, String> purchaseMap) {
        // Track this event
        Analytics.getInstance().trackEvent(R.string.event_billing_service_purchase_response, purchaseMap);

        // Finish up and reload our Activity data
        if (mContext != null) {
            // Purchase completed successfully - show toast and update view
            Toast.makeText(mContext, R.string.purchase_completed, Toast.LENGTH_LONG).show();
            if (mContext instanceof TiersUpgradeActivity) {
                ((TiersUpgradeActivity) mContext).startLoader();
            } else {
                ((BaseActivity) mContext).finish();
            }
        }
    }

    /**
     * Static entry point the reconnect listener uses to call the private purchaseItem on the given
     * fragment.
     */
    static void purchaseItemAfterReconnect(BaseUpgradeFragment baseUpgradeFragment,
                                           Activity activity,
                                           PurchaseOrderAsset purchaseOrderAsset,
                                           PurchaseOrderAsset oldPurchaseOrderAsset,
                                           boolean attemptReconnect) {
        baseUpgradeFragment.purchaseItem(activity, purchaseOrderAsset, oldPurchaseOrderAsset, attemptReconnect);
    }
}

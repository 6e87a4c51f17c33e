/*
 * Turns Google Play purchases into stored purchase receipts. processPurchase returns false for
 * pending purchases, and for already acknowledged ones when securityCheck is set. It checks the
 * signature through verifyPurchase and matches the purchase's first SKU against the whitelist's
 * Google product ids. On a match, savePurchaseReceipt persists a receipt asset, reports a purchase
 * event to analytics and starts a receipt upload, and only then is the purchase acknowledged with
 * the billing client. Small helpers map a product type label to a billing SKU type and take the
 * first SKU from a purchase or history record.
 */
package com.qualadex.android;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;

public class PurchaseHelper {

    @Nullable
    public static String getBillingType(String type) {
        // Retrieve billing type
        String billingType = null;
        // Maps "Subscription" to SUBS and "Tiered Pricing" to INAPP; any other label leaves null,
        // so callers must handle a null result, and type itself must not be null because switching
        // on a null String throws NullPointerException.
        switch (type) {
            case "Subscription":
                billingType = BillingClient.SkuType.SUBS;
                break;
            case "Tiered Pricing":
                billingType = BillingClient.SkuType.INAPP;
                break;
            default:
                break;
        }
        Debug.v(billingType);
        return billingType;
    }

    /**
     * Processing purchase and marking that it has been verified and processed.
     */
    public static boolean processPurchase(@NonNull Context context, BillingClient billingClient, @NonNull Purchase purchase, @NonNull ArrayList<PurchaseOrderAsset> productWhitelist, @Nullable Bundle extras, boolean securityCheck) {
        Debug.v("Process purchase: %s", purchase);

        // Ensure purchase is usable
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING ||
                securityCheck && purchase.isAcknowledged()) {
            // A pending purchase is not yet paid; with securityCheck true an acknowledged purchase
            // is taken as already processed and returns false instead of producing a second
            // receipt.
            return false;
        }

        // Verify the purchase
        if (verifyPurchase(context, purchase)) {
            // Search for PurchaseOrder
            PurchaseOrderAsset productWhitelistItem = null;
            // The first whitelist entry whose non-empty Google product id equals the purchase's
            // first SKU wins; entries with empty ids are skipped, and a purchase with no SKUs
            // gives null, which matches nothing.
            for (PurchaseOrderAsset temp : productWhitelist) {
                if (!android.text.TextUtils.isEmpty(temp.getGoogleProductId()) && temp.getGoogleProductId().equals(getSkuFromPurchase(purchase))) {
                    // PurchaseOrder found
                    productWhitelistItem = temp;
                    break;
                }
            }

            // With no whitelist match the purchase is neither saved nor acknowledged, and false is
            // returned.
            if (productWhitelistItem != null) {
                // Save purchase receipt to database
                savePurchaseReceipt(context, productWhitelistItem, purchase, extras);

                // Mark as acknowledged; the result is not handled
                if (billingClient != null) {
                    // Acknowledgement comes after the receipt is saved, so the receipt exists
                    // whatever the outcome; with a null billingClient the receipt is still saved
                    // and true is returned without acknowledging.
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), billingResult -> {
                    });
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Save purchase receipt to database
     */
    private static void savePurchaseReceipt(@NonNull Context context, @NonNull PurchaseOrderAsset productWhitelist, @NonNull Purchase purchase, @Nullable Bundle extras) {
        Debug.v("purchaseOrder: %s; purchase: %s", productWhitelist, purchase);
        // Acquire the price and currency attributes from skuDetails object
        double purchasedPrice = 0;
        // Default to device currency
        String purchasedCurrency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        // Price and currency come from the whitelist entry's SkuDetails, not from the Purchase;
        // without SkuDetails the receipt records price 0 in the default locale's currency.
        SkuDetails skuDetails = productWhitelist.getSkuDetails();
        if (skuDetails != null) {
            // Use the sku currency if available otherwise keep the default
            if (!TextUtils.isEmpty(skuDetails.getPriceCurrencyCode())) {
                purchasedCurrency = skuDetails.getPriceCurrencyCode();
            }
            // getPrice is the formatted price string, so it is turned into a number before being
            // stored and reported.
            purchasedPrice = Utils.convertPriceStringToDouble(skuDetails.getPrice());
        }

        // Construct the purchase receipt asset for persistence in the database
        PurchaseReceiptAsset purchaseReceipt = new PurchaseReceiptAsset();
        purchaseReceipt.setPurchaseOrderId(productWhitelist.getId());
        purchaseReceipt.setPlatformReceipt(purchase.getOrderId());
        purchaseReceipt.setPlatform(context.getString(R.string.api_purchase_receipt_platform_android));
        purchaseReceipt.setPaymentMethod(context.getString(R.string.api_purchase_receipt_payment_method_google_play));
        purchaseReceipt.setPurchasedPrice(purchasedPrice);
        purchaseReceipt.setPurchasedCurrency(purchasedCurrency);
        // The purchase token is stored as subscription data for in-app purchases too, not just
        // subscriptions.
        purchaseReceipt.setSubscriptionData(purchase.getPurchaseToken());
        purchaseReceipt.setPurchasedAt(purchase.getPurchaseTime());
        // The receipt is persisted before analytics and upload, so those steps see the saved
        // state.
        AssetHelper.saveState(context, purchaseReceipt);
        // Push purchased event to analytics
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put(context.getString(R.string.property_platform), purchaseReceipt.getPlatform());
        eventProperties.put(context.getString(R.string.property_payment_method), purchaseReceipt.getPaymentMethod());
        eventProperties.put(context.getString(R.string.property_purchase_order_name), productWhitelist.getName());
        eventProperties.put(context.getString(R.string.property_product_id), productWhitelist.getGoogleProductId());
        eventProperties.put(context.getString(R.string.property_order_id), purchaseReceipt.getPlatformReceipt());
        eventProperties.put(context.getString(R.string.property_price), String.valueOf(purchasedPrice));
        eventProperties.put(context.getString(R.string.property_currency), purchasedCurrency);
        eventProperties.put(context.getString(R.string.property_purchase_token), purchase.getPurchaseToken());
        // getPurchaseTime is epoch milliseconds, wrapped in a Date and Calendar to format it as
        // ISO 8601.
        eventProperties.put(context.getString(R.string.property_purchased_at), Utils.formatCalendarAsISO8601(DateUtils.toCalendar(new Date(purchase.getPurchaseTime())), true, false));
        if (extras != null) {
            // A key missing from extras gives null from Bundle.get, which String.valueOf turns
            // into the text "null"; note that the source type is reported under the destination
            // property and the source value under the resource id.
            eventProperties.put(context.getString(R.string.property_purchase_screen), String.valueOf(extras.get(context.getString(R.string.property_purchase_screen))));
            eventProperties.put(context.getString(R.string.property_benefit_viewed), String.valueOf(extras.get(context.getString(R.string.property_benefit_viewed))));
            eventProperties.put(context.getString(R.string.property_destination), String.valueOf(extras.get(context.getString(R.string.property_source_type))));
            eventProperties.put(context.getString(R.string.property_resource_id), String.valueOf(extras.get(context.getString(R.string.property_source_value))));
        }
        // The event value is in hundredths of the price, truncated toward zero: a price of 2.50
        // becomes 250.
        long eventValue = (long) (purchasedPrice * 100.0);
        Analytics.getInstance().trackPurchase(eventValue, eventProperties);
        // Upload new/updated purchase ids
        SyncUtils.uploadPurchaseReceipts(context);
    }

    /**
     * Verify purchase using Security verification with signature and original json
     */
    private static boolean verifyPurchase(@NonNull Context context, @NonNull Purchase purchase) {
        Debug.v();
        // Starting at true means a purchase passes without any signature check when no public key
        // is configured.
        boolean verified = true;
        // Create properties to track purchase (if failure occurs)
        HashMap<String, String> eventProperties = new HashMap<>();
        // Collected up front so both failure events below carry the purchase signature and
        // original JSON.
        eventProperties.put(context.getString(R.string.property_purchase_signature), purchase.getSignature());
        eventProperties.put(context.getString(R.string.property_purchase_json), purchase.getOriginalJson());
        // Get the base 64 encoded public key to check if purchase verification is enabled
        String publicKey = AssetHelper.loadProductVar(context, context.getString(R.string.base_64_encoded_public_key), null);
        // Proceed with verification if public key is available
        if (!TextUtils.isEmpty(publicKey)) {
            try {
                // The configured key, original JSON and signature go to Security.verifyPurchase,
                // whose result decides whether the purchase is processed.
                verified = Security.verifyPurchase(publicKey, purchase.getOriginalJson(), purchase.getSignature());
            } catch (Exception e) {
                Debug.v("Unable to verify purchase: %s", e);
                // An exception counts as a failed verification; it sends the exception event here
                // and then also the failed event below, so two events are tracked.
                verified = false;
                // Track the failure along with the exception thrown to analytics
                eventProperties.put(context.getString(R.string.property_reason), e.toString());
                Analytics.getInstance().trackEvent(R.string.event_billing_service_purchase_verification_exception, eventProperties);
            }
        }
        // Track failure to analytics
        if (!verified) {
            // Fires both for a plain false result and after an exception.
            Analytics.getInstance().trackEvent(R.string.event_billing_service_purchase_verification_failed, eventProperties);
        }
        Debug.v("verified: %b", verified);
        return verified;
    }

    /**
     * Method to retrieve the first sku from a list of skus
     */
    private static String getSkuFromList(@NonNull ArrayList<String> skusList) {
        // An empty list gives null; when a purchase carries several SKUs only the first is used.
        return skusList.size() > 0 ? skusList.get(0) : null;
    }

    /**
     * Method to retrieve sku from a purchase object
     */
    @Nullable
    public static String getSkuFromPurchase(@NonNull Purchase purchaseRecord) {
        // Used by processPurchase to match a purchase against whitelist product ids.
        return getSkuFromList(purchaseRecord.getSkus());
    }

    /**
     * Method to retrieve sku from a purchase history record object
     */
    @Nullable
    public static String getSkuFromPurchaseHistoryRecord(@NonNull PurchaseHistoryRecord purchaseHistoryRecord) {
        // Applies the same first-SKU rule to history records, which have their own SKU list.
        return getSkuFromList(purchaseHistoryRecord.getSkus());
    }
}

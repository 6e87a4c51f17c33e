/*
 * Builds subscription display data: the latest paid subscription the user owns, the preferred
 * purchase order to promote, localized period, price and trial strings, and the upgrade fragment
 * to show. Period strings from SkuDetails (ISO 8601 durations such as P1M) are parsed with
 * TimePeriod and turned into text through getPricePeriod and getPeriod. The nested Details class
 * precomputes those strings and the intro discount for one SkuDetails so fragments can read them
 * as fields. getSubscriptionUpgradeFragment combines the app type, the user's upgrade status and
 * getPreferredPurchaseOrderAsset to pick one of four fragment types.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.UserHelper.UpgradeStatus;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.BaseUpgradeFragment;
import com.qualadex.android.fragment.PreferredSubscriptionFragment;
import com.qualadex.android.fragment.PreferredSubscriptionMasteryFragment;
import com.qualadex.android.fragment.SubscriptionFragment;
import com.qualadex.android.fragment.SubscriptionMasteryFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;

import org.apache.commons.lang3.time.DateFormatUtils;

import java.util.List;
import java.util.Map;

public class SubscriptionHelper {

    /**
     * Format string for the store's manage-subscription page; the %1$s placeholder receives the
     * in-app product id.
     */
    private static final String GOOGLE_PLAY_MANAGE_SUBSCRIPTION_DEEPLINK_SKU = "https://play.google.com/store/account/subscriptions?package=com.example.app&sku=%1$s";

    /**
     * Scans the owned purchase orders of type "Subscription", skips free orders and orders without
     * a receipt, and keeps the one whose receipt expires last. Returns null when the list is empty
     * or no paid order has a receipt.
     */
    @Nullable
    public static PurchaseOrderAsset getCurrentlySubscribedPurchaseOrder(@NonNull Context context) {
        PurchaseOrderAsset maxPurchaseOrderAsset = null;

        List<PurchaseOrderAsset> purchaseOrders = AssetHelper.loadPurchaseOrdersOwned(context, "Subscription", false, true, false, false, false);
        for (PurchaseOrderAsset purchaseOrderAsset : purchaseOrders) {
            if (!purchaseOrderAsset.isFree()) {
                PurchaseReceiptAsset purchaseReceiptAsset = purchaseOrderAsset.getPurchaseReceipt();
                if (purchaseReceiptAsset != null) {
                    // The comparison is strict, so when two receipts share the same expiry the
                    // earlier order in the list is kept.
                    if (maxPurchaseOrderAsset == null || maxPurchaseOrderAsset.getPurchaseReceipt().getExpiresAt() < purchaseReceiptAsset.getExpiresAt()) {
                        maxPurchaseOrderAsset = purchaseOrderAsset;
                    }
                }
            }
        }

        return maxPurchaseOrderAsset;
    }

    /**
     * Same as the three-argument overload with the two-digit month/day/year pattern.
     */
    @Nullable
    public static String getExpiresAtString(@NonNull Context context, @Nullable PurchaseReceiptAsset purchaseReceiptAsset) {
        return getExpiresAtString(context, purchaseReceiptAsset, "MM/dd/yy");
    }

    /**
     * Picks the singular word only for exactly 1, then fills subscription_period with the count
     * and that word, e.g. 6 gives the count 6 with "months".
     */
    private static String getPeriod(@NonNull Context context, final int numberOfMonths) {
        String suffix = context.getString(numberOfMonths == 1 ? R.string.month : R.string.months); //month/months
        return context.getString(R.string.subscription_period, numberOfMonths, suffix); //# month/months
    }

    /**
     * Returns null when the disable_preferred_subs_screen product variable is true. Mastery apps
     * resolve the id through ApptimizeHelper, keyed by the active user's classification id; other
     * apps read it from a product variable.
     */
    @Nullable
    public static PurchaseOrderAsset getPreferredPurchaseOrderAsset(@NonNull Context context) {
        boolean disablePreferredSubsScreen = AssetHelper.loadProductVar(context, context.getString(R.string.disable_preferred_subs_screen), false);
        if (disablePreferredSubsScreen) {
            return null;
        }

        AppAsset app = App.getInstance(context);
        // Stays 0 when a mastery app has no loaded user or classification, so the purchase order
        // lookup is then made with id 0.
        Integer preferredPurchaseOrderId = 0;
        if (app.isMasteryApp()) {
            String userUid = UserHelper.getActiveUser(context);
            UserAsset user = AssetHelper.loadUser(context, userUid);
            if (user != null) {
                ClassificationAsset classificationAsset = AssetHelper.loadClassification(context, user);
                if (classificationAsset != null) {
                    // The classification's own preferred id is passed in, and the result is read
                    // back under the classification id as a string key.
                    Map<String, Integer> map = ApptimizeHelper.getPreferredPOIds(context, String.valueOf(classificationAsset.getId()), classificationAsset.getPreferredPurchaseOrderId());
                    preferredPurchaseOrderId = map.get(String.valueOf(classificationAsset.getId()));
                }
            }
        } else {
            preferredPurchaseOrderId = AssetHelper.loadProductVar(context, context.getString(R.string.preferred_subs_purchase_order_id), 0);
        }

        PurchaseOrderAsset preferredPurchaseOrderAsset = null;
        // Only null when the map has no entry for the classification, in which case no purchase
        // order is loaded and null is returned.
        if (preferredPurchaseOrderId != null) {
            preferredPurchaseOrderAsset = AssetHelper.loadPurchaseOrder(context.getContentResolver(), preferredPurchaseOrderId);
        }
        return preferredPurchaseOrderAsset;
    }

    /**
     * Days take priority over months: any nonzero day count gives "day" or "N days", and only a
     * zero day count falls through to the month cases. Example: 3 months with abbreviate true
     * gives "3 " plus the abbreviated months word; 12 months gives the year word.
     */
    @VisibleForTesting
    public static String getPricePeriod(@NonNull Context context, @NonNull TimePeriod timePeriod, boolean abbreviate) {
        String pricePeriod;
        int numberOfDays = timePeriod.getDays();
        int numberOfMonths = timePeriod.toTotalMonths();
        Debug.v("numberOfDays: %d; numberOfMonths: %d", numberOfDays, numberOfMonths);

        if (numberOfDays == 1) {
            pricePeriod = context.getString(R.string.day);
        } else if (numberOfDays != 0) {
            pricePeriod = numberOfDays + " " + context.getString(R.string.days);
        } else if (numberOfMonths == 1) {
            pricePeriod = context.getString(abbreviate ? R.string.month_abbrev : R.string.month);
        } else if (numberOfMonths == 12) {
            pricePeriod = context.getString(abbreviate ? R.string.year_abbrev : R.string.year);
        } else {
            pricePeriod = numberOfMonths + " " + context.getString(abbreviate ? R.string.months_abbrev : R.string.months);
        }
        return pricePeriod;
    }

    /**
     * Produces the price, the "billed" word and a frequency word, e.g. a P3M SKU gives its price,
     * "billed" and the every-3-months text.
     */
    @NonNull
    public static String getSubscriptionPeriodText(@NonNull Context context, @NonNull SkuDetails skuDetails) {
        Debug.v();

        StringBuilder builder = new StringBuilder();

        builder.append(skuDetails.getPrice());
        builder.append(" ");
        builder.append(context.getString(R.string.billed));
        builder.append(" ");
        // A period code outside these five cases appends nothing, leaving the text ending in
        // "billed ".
        switch (skuDetails.getSubscriptionPeriod()) {
            case "P1W":
                builder.append(context.getString(R.string.weekly));
                break;
            case "P1M":
                builder.append(context.getString(R.string.monthly));
                break;
            case "P3M":
                builder.append(context.getString(R.string.every_x_months, 3));
                break;
            case "P6M":
                builder.append(context.getString(R.string.every_x_months, 6));
                break;
            case "P1Y":
                builder.append(context.getString(R.string.yearly));
                break;
        }

        return builder.toString();
    }

    /**
     * Returns null when the SKU's free trial parses to zero days.
     */
    @Nullable
    public static String getSubscriptionTrialPeriodText(@NonNull Context context, @NonNull SkuDetails skuDetails) {
        Debug.v();
        TimePeriod timePeriod = TimePeriod.parse(skuDetails.getFreeTrialPeriod());
        int trialDays = timePeriod.getDays();

        if (trialDays == 0) {
            return null;
        }

        // Stays empty for a period code outside the five cases.
        String pricePerText = "";
        switch (skuDetails.getSubscriptionPeriod()) {
            case "P1W":
                pricePerText = context.getString(R.string.price_per_week);
                break;
            case "P1M":
                pricePerText = context.getString(R.string.price_per_month);
                break;
            case "P3M":
                pricePerText = context.getString(R.string.price_per_x_months, 3);
                break;
            case "P6M":
                pricePerText = context.getString(R.string.price_per_x_months, 6);
                break;
            case "P1Y":
                pricePerText = context.getString(R.string.price_per_year);
                break;
        }

        // Example: a 7-day trial on a P1M SKU formats 7, the price and the per-month text into
        // x_days_free_then_x_x.
        return context.getString(R.string.x_days_free_then_x_x, trialDays, skuDetails.getPrice(), pricePerText);
    }

    /**
     * Both variants receive the navigation item. The preferred variants are used only when an
     * upgrade is available and a preferred purchase order exists.
     */
    public static BaseUpgradeFragment getSubscriptionUpgradeFragment(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        AppAsset app = App.getInstance(context);
        boolean isMastery = app.isMasteryApp();

        UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(context);
        PurchaseOrderAsset preferredPurchaseOrderAsset = getPreferredPurchaseOrderAsset(context);
        // The mastery default fragment is also handed the preferred purchase order, which may be
        // null here.
        BaseUpgradeFragment fragment = isMastery ? SubscriptionMasteryFragment.newInstance(navigationItemAsset, preferredPurchaseOrderAsset)
                : SubscriptionFragment.newInstance(navigationItemAsset);

        // If an upgrade is available and a preferred purchase order exists, show the preferred purchase order
        if (!UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(upgradeStatus.status) &&
                preferredPurchaseOrderAsset != null) {
            fragment = isMastery ? PreferredSubscriptionMasteryFragment.newInstance(navigationItemAsset, preferredPurchaseOrderAsset)
                    : PreferredSubscriptionFragment.newInstance(navigationItemAsset, preferredPurchaseOrderAsset);
        }

        return fragment;
    }

    /**
     * Opens the store's manage-subscription page for one product id and records the analytics
     * event.
     */
    public static void openManageSubscriptionScreen(@NonNull Context context, @NonNull String iapProductId) {
        Debug.v();

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        String url = String.format(GOOGLE_PLAY_MANAGE_SUBSCRIPTION_DEEPLINK_SKU, iapProductId);
        browserIntent.setData(Uri.parse(url));
        // Starts the activity only when some activity can handle the view intent, so a device
        // without a handler does not throw.
        if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(browserIntent);
        }

        // The event is tracked even when no activity could be started.
        Analytics.getInstance().trackEvent(R.string.event_selected_manage_subscriptions);
    }

    /**
     * Returns null for a missing receipt or an expiry of 0. Otherwise the expiry is passed to
     * DateFormatUtils as epoch milliseconds and formatted with the given pattern.
     */
    @Nullable
    public static String getExpiresAtString(@NonNull Context context, @Nullable PurchaseReceiptAsset purchaseReceiptAsset, @NonNull String pattern) {
        Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);
        if (purchaseReceiptAsset == null || purchaseReceiptAsset.getExpiresAt() == 0) {
            return null;
        }

        // Auto-renewing receipts read as "renews" and others as "expires", with the formatted date
        // filled in.
        return context.getString(purchaseReceiptAsset.isAutoRenew() ? R.string.renews_x : R.string.expires_x,
                DateFormatUtils.format(purchaseReceiptAsset.getExpiresAt(), pattern));
    }

    /**
     * Package-level access to getPeriod, used by Details to build its subscriptionPeriod text.
     */
    static String getPeriodText(Context context, final int numberOfMonths) {
        return getPeriod(context, numberOfMonths);
    }

    //Used to expose some information to the Fragments without duplicating code
    public static class Details {

        //Derived Data
        public String subscriptionPeriod;
        /**
         * Formatted length of one introductory price period; set only when the SKU has an
         * introductory price.
         */
        public String introPricePeriod;
        public int introPriceCycles;
        /**
         * Total length of all introductory cycles, always unabbreviated.
         */
        public String introDuration;
        /**
         * Abbreviated when an introductory price exists and unabbreviated otherwise.
         */
        public String subscriptionPricePeriod;
        /**
         * Days of free trial; remains 0 unless the app has a nonzero subscription trial period.
         */
        public int trialPeriod;
        /**
         * Percentage saved by the introductory price, rounded; 0 when there is no introductory
         * price.
         */
        public int percentDiscount;

        public SkuDetails skuDetails;

        /**
         * All fields are computed once here from the SKU; abbreviated affects only
         * introPricePeriod.
         */
        public Details(@NonNull Context context, @NonNull SkuDetails skuDetails, boolean abbreviated) {
            this.skuDetails =  skuDetails;
            TimePeriod timePeriod = TimePeriod.parse(skuDetails.getSubscriptionPeriod());
            // Uses only the month total, so the text is always a month count, e.g. P1Y gives 12
            // months.
            subscriptionPeriod = getPeriodText(context, timePeriod.toTotalMonths());
            Debug.v("subscriptionPeriod: %s", subscriptionPeriod);
            AppAsset app = App.getInstance(context);
            if (app.getSubscriptionTrialPeriod() != 0) {
                trialPeriod = TimePeriod.parse(skuDetails.getFreeTrialPeriod()).getDays();
            }
            Debug.v("trialPeriod: %s", trialPeriod);

            // An empty or null introductory price skips every intro field, leaving them null or 0.
            if (!TextUtils.isEmpty(skuDetails.getIntroductoryPrice())) {
                TimePeriod introTimePeriod = TimePeriod.parse(skuDetails.getIntroductoryPricePeriod());
                introPricePeriod = getPricePeriod(context, introTimePeriod, abbreviated);
                introPriceCycles = skuDetails.getIntroductoryPriceCycles();
                // The month count of one cycle is multiplied by the cycle count, while the day
                // count of one cycle is kept. Example: P1M with 3 cycles gives 3 months and "3
                // months".
                TimePeriod introPriceCyclesTimePeriod = TimePeriod.create(0, introTimePeriod.toTotalMonths() * introPriceCycles, introTimePeriod.getDays());
                introDuration = getPricePeriod(context, introPriceCyclesTimePeriod, false);
                Debug.v("introPricePeriod: %s; introPriceCycles: %d; introDuration: %s", introPricePeriod, introPriceCycles, introDuration);

                subscriptionPricePeriod = getPricePeriod(context, timePeriod, true);
                // Example: intro 990000 micros against a 3990000 micros price gives 1 − 0.248 =
                // 0.752, rounded to 75.
                percentDiscount = (int) Math.round((1.0 - ((double) skuDetails.getIntroductoryPriceAmountMicros() / skuDetails.getPriceAmountMicros())) * 100.0);
            } else {
                subscriptionPricePeriod = getPricePeriod(context, timePeriod, false);
            }
            Debug.v("subscriptionPricePeriod: %s", subscriptionPricePeriod);
        }
    }
}

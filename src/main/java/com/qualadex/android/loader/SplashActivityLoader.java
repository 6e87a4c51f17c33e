/*
 * Runs the start-up work behind the splash screen on a background thread and returns a
 * SplashLoaderResults for the screen to act on. loadInBackground rebuilds the App, FlashcardStatus
 * and TopicsMigrationHelper singletons and restores the active user. It then optionally syncs and
 * reports analytics traits, hands billing work to the main looper, and blocks on a CountDownLatch
 * until the billing callbacks release it or 20 seconds pass. Afterwards it sets up local
 * databases, decides whether an online connection is needed and pads the run to at least
 * START_DELAY.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.apptimize.Apptimize;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.HKHelper;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.R;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.TimePeriod;
import com.qualadex.android.TopicsMigrationHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SplashActivityLoader extends AsyncTaskLoader<SplashLoaderResults> {

    /**
     * Minimum duration of a load in milliseconds; loadInBackground sleeps off whatever part of it
     * the work did not use.
     */
    private static final long START_DELAY = 2000L;

    /**
     * Arguments from the constructor, possibly null; read for the push-trigger and force-sync
     * flags, the result code trait and the user_action message.
     */
    private Bundle mArgs;

    /**
     * Cached result, assigned only when a load finishes without being canceled, so onStartLoading
     * skips reloading once it is set.
     */
    private SplashLoaderResults mSplashLoaderResults;

    public SplashActivityLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        mArgs = args;
    }

    @Override
    protected void onStartLoading() {
        // A canceled load returns null before the cache is assigned, so the next start runs the
        // full load again.
        if (mSplashLoaderResults == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public SplashLoaderResults loadInBackground() {
        Debug.v();

        // Start time used both for the START_DELAY padding and for the final elapsed-time log.
        long timeStart = System.currentTimeMillis();
        SplashLoaderResults splashLoaderResults = new SplashLoaderResults();
        UserAsset user;

        Context context = getContext();

        //re-init singletons
        App.destroy();
        // Each destroy is followed at once by getInstance, so every later call in this load,
        // including App.getInstance in the billing step, sees a newly built instance.
        App.getInstance(context);
        FlashcardStatus.destroy();
        FlashcardStatus.getInstance(context);
        TopicsMigrationHelper.destroy();
        // TopicsMigrationHelper takes the context through a separate init call after getInstance,
        // unlike the other two singletons.
        TopicsMigrationHelper.getInstance().init(context);

        // Setup those sync accounts...
        SyncUtils.setupSyncAccount(context);

        // Restore user information first so other tasks can use the user data
        UserUtils.restoreUserForAppReset(context);
        // A null user skips the sync, analytics, billing and questionnaire steps; database setup,
        // the online check and the delay still run.
        user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

        if (user != null) {
            user.getLastForcedMobileDataResetAt();

            boolean pushNotificationTrigger = false;            // if false - we will do standard app sync
            boolean forceSync = false;          // switch on hard sync of all data on client
            // Both getBoolean calls return false for an absent key, so missing flags behave like a
            // null bundle.
            if (mArgs != null) {
                pushNotificationTrigger = mArgs.getBoolean("args_carnival_notification");
                forceSync = mArgs.getBoolean("args_force_sync");
            }
            Debug.v("pushNotificationTrigger: %b; forceSync: %b", pushNotificationTrigger, forceSync);
            // Syncing runs on a normal launch and is skipped when the launch came from a push
            // notification, unless forceSync is set; for example pushNotificationTrigger true with
            // forceSync false skips this whole block.
            if (!pushNotificationTrigger || forceSync) {
                boolean shouldSyncOnStartup = false;
                // Full content sync runs only for testers and previewers; other users get just the
                // state download, image cleanup and sync-logic update below.
                if (user.isTester() || user.isPreviewer()) {
                    shouldSyncOnStartup = true;
                }
                Debug.v("shouldSyncOnStartup: %b", shouldSyncOnStartup);
                if (shouldSyncOnStartup) {
                    Debug.v("Starting sync");
                    SyncUtils.syncContent();
                }

                // Update our FlashCard user data
                Debug.v("Starting state download");
                SyncUtils.downloadStates(context, user);

                Debug.v("Cleaning up states");
                // Clean images for states that are not deleted
                ArrayList<FlashcardState> flashcardStates = AssetHelper.loadFlashcardStates(context.getContentResolver(), user, false, true);
                // For each loaded state whose image URL resolves to an existing local file, the
                // file found at its local image URL is deleted.
                for (FlashcardState flashcardState : flashcardStates) {
                    if (Utils.getImagePathIfExists(context, flashcardState.getImageUrl(), false) != null) {
                        Utils.deleteFile(Utils.getImagePathIfExists(context, flashcardState.getLocalImageUrl(), false));
                    }
                }
                SyncUtils.updateSyncLogic(context, user);
            }

            // load the user again after the sync
            user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            // The user is read again because the sync above may have changed stored user data; a
            // null result here skips the traits and A/B opt-out step.
            if (user != null) {
                HashMap<String, String> traits = new HashMap<>();
                if (mArgs != null) {
                    String propertyResultCode = context.getString(R.string.property_result_code);
                    // getInt returns 0 when the key is missing, so a bundle without a result code
                    // still sends this trait with the value 0.
                    String enrollResultCodeValue = String.valueOf(mArgs.getInt(propertyResultCode));
                    traits.put(propertyResultCode, enrollResultCodeValue);
                }
                String nameFirst = context.getString(R.string.first_name);
                String nameFirstValue = user.getFirstName();
                traits.put(nameFirst, nameFirstValue);

                Analytics.getInstance().identify(traits);

                if (user.isABTestOptOut()) {
                    Apptimize.disable();
                }
            }

            // Get purchases
            SkuDetailsParams skuDetailsParams = null;
            AppAsset app = App.getInstance(context);
            // Trial pricing is queried only when the app's purchase order type is Subscription and
            // at least one subscription order exists; otherwise skuDetailsParams stays null and
            // setSubscriptionTrialPeriod releases its latch count without a query.
            if ("Subscription".equals(app.getPurchaseOrderTypeName())) {
                // Send query for trial of subscriptions
                ArrayList<PurchaseOrderAsset> subscriptions = AssetHelper
                        .loadAllPurchaseOrders(context.getContentResolver(), "Subscription");
                if (subscriptions.size() != 0) {
                    ArrayList<String> list = new ArrayList<>();
                    for (PurchaseOrderAsset subscription : subscriptions) {
                        list.add(subscription.getGoogleProductId());
                    }
                    skuDetailsParams = SkuDetailsParams.newBuilder()
                            .setType(BillingClient.SkuType.SUBS)
                            .setSkusList(list)
                            .build();
                }
            }

            // Both lists are loaded here on the background thread and handed to the billing
            // callbacks, which match purchases against them.
            ArrayList<PurchaseOrderAsset> subscriptionPurchaseItems = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), "Subscription");
            ArrayList<PurchaseOrderAsset> tieredPricingPurchaseItems = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), "Tiered Pricing");

            // Here we must do following: iterate all purchase items, restore them and update purchase orders for it
            try {
                // Three counts, one for each query chain started on billing setup: subscription
                // purchases, in-app purchases, and the subscription history chain that ends with
                // the trial lookup.
                final int latchCount = 3;
                final CountDownLatch countDownLatch = new CountDownLatch(latchCount);
                final Looper looper = Looper.getMainLooper();
                final Handler handler = new Handler(looper);
                // skuDetailsParams is assigned in two places above, so it is copied into a final
                // local for the lambda to capture.
                final SkuDetailsParams finalSkuDetailsParams = skuDetailsParams;
                final AppAsset appAsset = app;
                // The billing client is created and connected on the main looper while this
                // background thread waits on the latch.
                handler.post(() -> startBillingClient(context, subscriptionPurchaseItems, tieredPricingPurchaseItems, latchCount, finalSkuDetailsParams, appAsset, countDownLatch));
                Debug.v("Waiting for billing client. Timeout 20 seconds");
                // The await result is ignored, so after 20 seconds the load carries on even if
                // some counts were never released; an interruption lands in the catch below and
                // also lets the load continue.
                countDownLatch.await(20L, TimeUnit.SECONDS);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (user != null) {
                // Only mastery apps get a questionnaire navigation item; for other apps it is left
                // unset in the results.
                boolean isMasteryApp = App.getInstance(context).isMasteryApp();
                Debug.v("isMasteryApp: %b", isMasteryApp);
                if (isMasteryApp) {
                    splashLoaderResults.questionnaireNavigationItem = QuestionnaireHelper.getQuestionnaireNavigationItem(context, user);
                }
            }
        }

        // Runs on every load, with or without an active user.
        FdbData.getInstance().initialize(context);
        FdbUtils.createDatabase(context);
        HKHelper hkHelper = HKHelper.getInstance();
        hkHelper.setup(context);

        splashLoaderResults.requiresOnlineConnection = requiresOnlineConnection(context);

        long elapsedTime = System.currentTimeMillis() - timeStart;
        // Example: if the work took 500 ms, timeRemaining is 1500 and the thread sleeps 1500 ms;
        // if it took 2500 ms, timeRemaining is negative and there is no sleep.
        long timeRemaining = START_DELAY - elapsedTime;
        if (timeRemaining > 0) {
            // make sure we're always on the splash screen for at least START_DELAY
            try {
                Thread.sleep(timeRemaining);
            } catch (InterruptedException e) {
                Debug.v(e);
            }
        }

        // Checked after the sleep so a canceled load returns null and leaves mSplashLoaderResults
        // unset.
        if (isLoadInBackgroundCanceled()) {
            Debug.v("loading canceled");
            return null;
        }

        Debug.v("time: %dms", System.currentTimeMillis() - timeStart);

        boolean upgradeViewed = UserHelper.hasViewedUpgradeScreenPopup(context);
        if (!upgradeViewed) {
            // The upgrade prompt is considered only when the user has not seen it and the integer
            // read from analytics dimension 9 exceeds 1; showUpgrade becomes true only if a
            // highest non-trial active purchase order exists and is free.
            int appOpen = Analytics.getInstance().getLocalyticsDimensionAsInt(9);
            if (appOpen > 1) {
                PurchaseOrderAsset highestActivePurchaseOrder = UserHelper.getUpgradeStatus(context).highestNonTrialActivePurchaseOrder;
                splashLoaderResults.showUpgrade = highestActivePurchaseOrder != null && highestActivePurchaseOrder.isFree();
            }
        }

        if (mArgs != null) {
            splashLoaderResults.message = mArgs.getString("user_action");
        }

        // Cached so onStartLoading does not start another load for this loader.
        mSplashLoaderResults = splashLoaderResults;

        return splashLoaderResults;
    }

    /**
     * Builds and connects a BillingClient on the main looper. For the waiting thread to resume
     * before its timeout, the paths through the listener below must together release the latch
     * latchCount times.
     */
    private void startBillingClient(final Context context, final ArrayList<PurchaseOrderAsset> subscriptionPurchaseItems, final ArrayList<PurchaseOrderAsset> tieredPricingPurchaseItems, final int latchCount, final SkuDetailsParams finalSkuDetailsParams, final AppAsset appAsset, final CountDownLatch countDownLatch) {
        Debug.v("Starting billing client");
        final BillingClient billingClient;

        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener((billingResult, list) -> onPurchasesUpdated(billingResult, list))
                .build();

        //Start the connection after the listener is set up
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResponse) {
                // On a failed setup none of the three queries run, so all latchCount counts are
                // released at once.
                if (billingResponse.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, list) -> processSubscriptionPurchases(context, billingClient, subscriptionPurchaseItems, billingResult, list));
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> processInAppPurchases(context, billingClient, tieredPricingPurchaseItems, billingResult, list));

                    // The history chain releases exactly one count however it ends: in
                    // onSkuDetailsResult, in onTrialSkuDetails, or in setSubscriptionTrialPeriod
                    // when no trial params exist.
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, (billingResult, list) -> onPurchaseHistoryResult(billingClient, billingResult, list));
                } else {
                    releaseLatch(latchCount);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection releases one count.
                releaseLatch(1);
            }

            // Each in-app purchase is processed against the Tiered Pricing orders; a failed query
            // processes nothing but still releases its count.
            private void processInAppPurchases(final Context context, final BillingClient billingClient, final ArrayList<PurchaseOrderAsset> tieredPricingPurchaseItems, @NonNull final BillingResult billingResult, final List<Purchase> inAppPurchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase inAppPurchase : inAppPurchases) {
                        PurchaseHelper.processPurchase(context, billingClient, inAppPurchase, tieredPricingPurchaseItems, null, true);
                    }
                }
                // One latch count per query
                releaseLatch(1);
            }

            // Each subscription purchase is processed against the Subscription orders; a failed
            // query processes nothing but still releases its count.
            private void processSubscriptionPurchases(final Context context, final BillingClient billingClient, final ArrayList<PurchaseOrderAsset> subscriptionPurchaseItems, @NonNull final BillingResult billingResult, final List<Purchase> subscriptionsPurchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase subscriptionPurchase : subscriptionsPurchases) {
                        PurchaseHelper.processPurchase(context, billingClient, subscriptionPurchase, subscriptionPurchaseItems, null, true);
                    }
                }
                // One latch count per query
                releaseLatch(1);
            }

            private void onPurchaseHistoryResult(final BillingClient billingClient, @NonNull final BillingResult billingResult, final List<PurchaseHistoryRecord> purchaseHistory) {
                // A failed, null or empty history goes straight to the trial lookup.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseHistory != null && purchaseHistory.size() != 0) {
                    ArrayList<String> skuList = new ArrayList<>();
                    for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistory) {
                        Debug.v("Previously purchased sku: %s", purchaseHistoryRecord);
                        // SKUs of earlier subscriptions are collected so their details can be
                        // checked for a free trial.
                        skuList.add(PurchaseHelper.getSkuFromPurchaseHistoryRecord(purchaseHistoryRecord));
                    }
                    billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                                    .setType(BillingClient.SkuType.SUBS)
                                    .setSkusList(skuList)
                                    .build(),
                            (billingResult1, skuDetailsList) -> onSkuDetailsResult(billingResult1, skuDetailsList));
                } else {
                    setSubscriptionTrialPeriod();
                }
            }

            // If any earlier subscription SKU reports a free trial period, the trial lookup is
            // skipped and the app's trial period is left unchanged; a failed result or one with no
            // trial falls through to the lookup.
            private void onSkuDetailsResult(@NonNull final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String freeTrialPeriod = skuDetails.getFreeTrialPeriod();
                        if (!TextUtils.isEmpty(freeTrialPeriod)) {
                            releaseLatch(1);
                            // we have detected that user has purchased before, and do not set flag of trial
                            return;
                        }
                    }
                }
                setSubscriptionTrialPeriod();
            }

            // Looks up trial lengths for the app's subscription SKUs with the params built in
            // loadInBackground, or releases the count directly when those params are null.
            private void setSubscriptionTrialPeriod() {
                Debug.v();
                if (finalSkuDetailsParams != null) {
                    billingClient.querySkuDetailsAsync(finalSkuDetailsParams,
                            (billingResult, skuDetailsList) -> onTrialSkuDetails(appAsset, billingResult, skuDetailsList));
                } else {
                    releaseLatch(1);
                }
            }

            private void onTrialSkuDetails(AppAsset appAsset, @NonNull final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    // Keeps the longest trial in days across the SKUs; for example trials of 7 and
                    // 14 days store 14. An OK response with an empty list stores 0, while a failed
                    // response stores nothing.
                    int maxTrialPeriod = 0;
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String freeTrialPeriod = skuDetails.getFreeTrialPeriod();
                        TimePeriod timePeriod = TimePeriod.parse(freeTrialPeriod);
                        int trialPeriod = timePeriod.getDays();
                        if (maxTrialPeriod < trialPeriod) {
                            maxTrialPeriod = trialPeriod;
                        }
                    }
                    Debug.v("Trial Period %s", maxTrialPeriod);
                    appAsset.setSubscriptionTrialPeriod(maxTrialPeriod);
                }
                releaseLatch(1);
            }

            // Counts the latch down the given number of times. When the count is 1 just before a
            // countdown, that countdown is the last, so the billing connection is ended first; at
            // zero countDown has no effect and the connection is not ended again.
            private void releaseLatch(int times) {
                for (int iter = 0; iter < times; iter++) {
                    long toCheck = countDownLatch.getCount();
                    if (toCheck == 1) {
                        billingClient.endConnection();
                    }
                    countDownLatch.countDown();
                }
            }
        });
    }

    private static void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {

    }

    /**
     * Returns true when the active user has a certification with a positive period and the time
     * since the last user-state update exceeds the longest such period. Example: longest period 30
     * days and last update 31 days ago gives true; no user, or no certification with positive
     * days, gives false.
     */
    private boolean requiresOnlineConnection(@NonNull Context context) {
        Debug.v();
        boolean requiresOnlineConnection = false;

        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (user != null) {
            int maxNonSyncDays = 0;

            ArrayList<UserCertificationAsset> userCertificationAssets = AssetHelper.loadUserCertifications(context, false, false);
            for (UserCertificationAsset userCertificationAsset : userCertificationAssets) {
                if (userCertificationAsset.getCertificationAsset().getDaysInPeriod() > maxNonSyncDays) {
                    maxNonSyncDays = userCertificationAsset.getCertificationAsset().getDaysInPeriod();
                }
            }

            Debug.v("maxNonSyncDays: %d", maxNonSyncDays);
            if (maxNonSyncDays > 0) {
                // The stored value is multiplied by 1000 to compare in milliseconds; a stored 0
                // makes the elapsed time the whole epoch span, so any positive period gives true.
                long lastUpdateAt = SyncUtils.getLastUpdateAtForUserStates(context, user, UserAsset.class) * 1000;

                if ((System.currentTimeMillis() - lastUpdateAt) > TimeUnit.DAYS.toMillis(maxNonSyncDays)) {
                    requiresOnlineConnection = true;
                }
            }
        }

        Debug.v("requiresOnlineConnection: %b", requiresOnlineConnection);
        return requiresOnlineConnection;
    }

}

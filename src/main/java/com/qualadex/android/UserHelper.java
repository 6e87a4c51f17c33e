package com.qualadex.android;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

/**
 * The signed-in user.
 */
public final class UserHelper {

    private static final String PREFERENCES = "user";
    private static final String ACTIVE_USER = "active_user";
    private static final String UPGRADE_SCREEN_POPUP_VIEWED = "upgrade_screen_popup_viewed";
    private static final String TRIAL_STARTED_VIEWED = "trial_started_viewed_";
    private static final String TRIAL_EXPIRED_VIEWED = "trial_expired_viewed_";

    private UserHelper() {
    }

    /**
     * @return the uid of the signed-in user, or null when nobody is signed in
     */
    public static String getActiveUser(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(ACTIVE_USER, null);
    }

    /**
     * Signs the user with this uid in, or signs out with null.
     */
    public static void setActiveUser(Context context, String userUid) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(ACTIVE_USER, userUid).apply();
    }

    // =============================================================================================
    // Upgrade status
    // =============================================================================================

    /**
     * Where the user stands with the app's purchase orders (of the app's purchase order type).
     */
    public static class UpgradeStatus {
        public enum Status {
            TRIAL_ACTIVE,
            TRIAL_EXPIRED,
            UPGRADE_AVAILABLE,
            NO_UPGRADE_AVAILABLE,
        }

        public Status status = Status.NO_UPGRADE_AVAILABLE;
        public String type;
        public PurchaseOrderAsset firstPurchaseOrder;
        public PurchaseOrderAsset highestNonTrialActivePurchaseOrder;
        public PurchaseOrderAsset highestTrialActivePurchaseOrder;
        public PurchaseOrderAsset highestNonTrialExpiresAtPurchaseOrder;
        public PurchaseOrderAsset latestTrialExpiredPurchaseOrder;
    }

    /**
     * The status from the purchase orders the user owns (their receipts) against all of the type, in sort order:
     * an active trial, else an expired trial with nothing paid since, else whether a higher purchase order exists.
     */
    @NonNull
    public static UpgradeStatus getUpgradeStatus(@NonNull Context context) {
        UpgradeStatus upgradeStatus = new UpgradeStatus();
        ContentResolver contentResolver = context.getContentResolver();
        upgradeStatus.type = App.getInstance(context).getPurchaseOrderTypeName();
        if (upgradeStatus.type == null) {
            return upgradeStatus;
        }

        ArrayList<PurchaseOrderAsset> all = AssetHelper.loadAllPurchaseOrders(contentResolver, upgradeStatus.type);
        for (PurchaseOrderAsset owned : AssetHelper.loadPurchaseOrdersOwned(context, upgradeStatus.type, true, true, true, false, true)) {
            boolean trial = owned.getPurchaseReceipt() != null && owned.getPurchaseReceipt().isTrialMode();
            long expiresAt = owned.getPurchaseReceipt() == null ? 0 : owned.getPurchaseReceipt().getExpiresAt();
            boolean active = expiresAt == 0 || expiresAt > System.currentTimeMillis();
            if (upgradeStatus.firstPurchaseOrder == null && owned.getPurchaseReceipt() != null) {
                upgradeStatus.firstPurchaseOrder = owned;
            }
            if (trial && active) {
                upgradeStatus.highestTrialActivePurchaseOrder = owned;
            } else if (trial) {
                if (upgradeStatus.latestTrialExpiredPurchaseOrder == null
                        || expiresAt > upgradeStatus.latestTrialExpiredPurchaseOrder.getPurchaseReceipt().getExpiresAt()) {
                    upgradeStatus.latestTrialExpiredPurchaseOrder = owned;
                }
            } else {
                if (active) {
                    upgradeStatus.highestNonTrialActivePurchaseOrder = owned;
                }
                if (expiresAt != 0) {
                    upgradeStatus.highestNonTrialExpiresAtPurchaseOrder = owned;
                }
            }
        }

        PurchaseOrderAsset highestPaid = upgradeStatus.highestNonTrialActivePurchaseOrder;
        boolean paid = highestPaid != null && !highestPaid.isFree();
        if (upgradeStatus.highestTrialActivePurchaseOrder != null && !paid) {
            upgradeStatus.status = UpgradeStatus.Status.TRIAL_ACTIVE;
        } else if (upgradeStatus.latestTrialExpiredPurchaseOrder != null && !paid) {
            upgradeStatus.status = UpgradeStatus.Status.TRIAL_EXPIRED;
        } else if (!all.isEmpty() && (highestPaid == null || highestPaid.getOrder() < all.get(all.size() - 1).getOrder())) {
            upgradeStatus.status = UpgradeStatus.Status.UPGRADE_AVAILABLE;
        }
        Debug.v("status: %s", upgradeStatus.status);
        return upgradeStatus;
    }

    /**
     * @return whether the upgrade screen has been shown to the user as a popup
     */
    public static boolean hasViewedUpgradeScreenPopup(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(UPGRADE_SCREEN_POPUP_VIEWED, false);
    }

    /**
     * Notes that the upgrade screen has been shown to the user as a popup (it is shown once).
     */
    public static void setViewedUpgradeScreenPopup(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(UPGRADE_SCREEN_POPUP_VIEWED, true).apply();
    }

    // =============================================================================================
    // Trial
    // =============================================================================================

    /**
     * Tells the user once per trial that the trial of the highest purchase order in trial has started.
     */
    public static void checkForTrialStartedDialog(@NonNull Context context, @Nullable NavigationItemAsset navigationItemAsset, @NonNull UpgradeStatus upgradeStatus) {
        PurchaseOrderAsset purchaseOrder = upgradeStatus.highestTrialActivePurchaseOrder;
        Debug.v("navigationItem: %s; purchaseOrder: %s", navigationItemAsset, purchaseOrder);
        if (upgradeStatus.status == UpgradeStatus.Status.TRIAL_ACTIVE && purchaseOrder != null && firstTime(context, TRIAL_STARTED_VIEWED, purchaseOrder)) {
            new CustomDialogFragment.Builder(context)
                    .setTitle(context.getString(R.string.trial_started_x, purchaseOrder.getName()))
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
    }

    /**
     * Tells the user once per trial that the trial of the purchase order has expired, with the way to upgrade.
     */
    public static void showTrialExpired(@NonNull Context context, @NonNull View view, @Nullable PurchaseOrderAsset purchaseOrder) {
        Debug.v("purchaseOrder: %s", purchaseOrder);
        if (purchaseOrder != null && firstTime(context, TRIAL_EXPIRED_VIEWED, purchaseOrder)) {
            Snackbar.make(view, context.getString(R.string.trial_expired_x, purchaseOrder.getName()), Snackbar.LENGTH_LONG)
                    .setAction(R.string.upgrade, action -> FragmentFactory.showUpgradeScreen(context, purchaseOrder, null, null))
                    .show();
        }
    }

    /** Whether the user is told of this trial (the purchase order's receipt) for the first time; it is noted. */
    private static boolean firstTime(Context context, String prefix, PurchaseOrderAsset purchaseOrder) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String key = prefix + purchaseOrder.getId() + "_" + (purchaseOrder.getPurchaseReceipt() == null ? 0 : purchaseOrder.getPurchaseReceipt().getExpiresAt());
        if (preferences.getBoolean(key, false)) {
            return false;
        }
        preferences.edit().putBoolean(key, true).apply();
        return true;
    }
}

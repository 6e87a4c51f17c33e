package com.qualadex.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * What the user's purchase orders give access to.
 */
public final class PurchaseOrderHelper {

    private PurchaseOrderHelper() {
    }

    public static class Data {
        public ArrayList<Integer> purchasedLearningModuleIds = new ArrayList<>();
    }

    /**
     * @return the learning modules purchased: those that no purchase order sells and those of an owned one (free ones
     * and trials included)
     */
    @NonNull
    public static Data getPurchaseLearningModuleData(@NonNull Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<Integer> owned = new ArrayList<>();
        for (PurchaseOrderAsset purchaseOrder : AssetHelper.loadPurchaseOrdersOwned(contentResolver, null, true, true, false, false, false)) {
            owned.add(purchaseOrder.getId());
        }
        Data data = new Data();
        try (Cursor cursor = contentResolver.query(DatabaseContract.LearningModules.CONTENT_URI, new String[]{"learning_modules.id"},
                "learning_modules.id NOT IN (SELECT learning_module_id FROM purchase_orders_learning_modules)"
                        + " OR learning_modules.id IN (SELECT learning_module_id FROM purchase_orders_learning_modules WHERE purchase_order_id IN ("
                        + TextUtils.join(",", owned) + "))", null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                data.purchasedLearningModuleIds.add(cursor.getInt(0));
            }
        }
        return data;
    }
}

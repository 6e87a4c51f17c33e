package com.qualadex.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.common.primitives.Ints;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * What the user owns of the content that purchase orders sell (attachments, categories, learning modules), and the
 * purchase orders still available to buy it. Content that no purchase order sells is owned; so is the content of
 * owned purchase orders (free ones and those with a current receipt, trials included).
 */
public final class PurchaseOrderHelper {

    public static class Data {
        /** The purchase orders not owned, in their order, each with the ids of what it sells. */
        public ArrayList<PurchaseOrderAsset> availableOrderAssets = new ArrayList<>();
        public Collection<Integer> purchasedAttachmentsIds = new HashSet<>();
        public Collection<Integer> purchasedCategoryIds = new HashSet<>();
        public Collection<Integer> availableCategoryIds = new HashSet<>();
        public Collection<Integer> purchasedLearningModuleIds = new HashSet<>();
    }

    private PurchaseOrderHelper() {
    }

    @NonNull
    public static Data getPurchaseAttachmentData(@NonNull Context context) {
        Data data = new Data();
        load(context, data, "attachments", "attachment_id", data.purchasedAttachmentsIds, new HashSet<>(), PurchaseOrderAsset::setAttachmentIds);
        return data;
    }

    @NonNull
    public static Data getPurchaseCategoryData(@NonNull Context context) {
        Data data = new Data();
        load(context, data, "categories", "category_id", data.purchasedCategoryIds, data.availableCategoryIds, PurchaseOrderAsset::setCategoryIds);
        return data;
    }

    @NonNull
    public static Data getPurchaseLearningModuleData(@NonNull Context context) {
        Data data = new Data();
        load(context, data, "learning_modules", "learning_module_id", data.purchasedLearningModuleIds, new HashSet<>(), PurchaseOrderAsset::setLearningModuleIds);
        return data;
    }

    /**
     * Fills the available purchase orders, each with the ids it sells, the owned ids of the table and the ids that available
     * purchase orders sell.
     */
    private static void load(Context context, Data data, String table, String column, Collection<Integer> purchasedIds,
                             Collection<Integer> availableIds, BiConsumer<PurchaseOrderAsset, int[]> setSoldIds) {
        ContentResolver contentResolver = context.getContentResolver();
        Set<Integer> owned = AssetHelper.loadOwnedPurchaseOrderIds(context);
        Map<Integer, ArrayList<Integer>> soldBy = new HashMap<>();
        Set<Integer> sold = new HashSet<>();
        try (Cursor cursor = contentResolver.query(uri("purchase_orders_" + table), new String[]{"purchase_order_id", column}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                soldBy.computeIfAbsent(cursor.getInt(0), id -> new ArrayList<>()).add(cursor.getInt(1));
                sold.add(cursor.getInt(1));
            }
        }
        try (Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.CONTENT_URI, PurchaseOrderAsset.PROJECTION, null, null,
                "purchase_orders.sort_order")) {
            while (cursor != null && cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrder = new PurchaseOrderAsset(cursor);
                ArrayList<Integer> sells = soldBy.getOrDefault(purchaseOrder.getId(), new ArrayList<>());
                if (owned.contains(purchaseOrder.getId())) {
                    purchasedIds.addAll(sells);
                } else {
                    setSoldIds.accept(purchaseOrder, Ints.toArray(sells));
                    data.availableOrderAssets.add(purchaseOrder);
                    availableIds.addAll(sells);
                }
            }
        }
        try (Cursor cursor = contentResolver.query(uri(table), new String[]{"id"}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (!sold.contains(cursor.getInt(0))) {
                    purchasedIds.add(cursor.getInt(0));
                }
            }
        }
        Debug.v("%s: owned %d, available purchase orders %d", table, purchasedIds.size(), data.availableOrderAssets.size());
    }

    private static Uri uri(String table) {
        return DatabaseContract.BASE_CONTENT_URI.buildUpon().appendPath(table).build();
    }
}

package com.qualadex.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Ownership of content through purchase orders: what the user's purchase orders give, and what the others sell.
 * Content that no purchase order sells is free.
 */
public final class PurchaseOrderHelper {

    private PurchaseOrderHelper() {
    }

    /** The available (not owned) purchase orders, and the ids of the content owned and for sale. */
    public static class Data {
        public ArrayList<PurchaseOrderAsset> availableOrderAssets = new ArrayList<>();
        public Collection<Integer> purchasedAttachmentsIds = new HashSet<>();
        public Collection<Integer> purchasedCategoryIds = new HashSet<>();
        public Collection<Integer> availableCategoryIds = new HashSet<>();
        public Collection<Integer> purchasedLearningModuleIds = new HashSet<>();
    }

    /**
     * @return the categories the user owns (free, or in an owned purchase order) and those for sale to him
     */
    @NonNull
    public static Data getPurchaseCategoryData(@NonNull Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Set<Integer> owned = new HashSet<>();
        for (PurchaseOrderAsset purchaseOrderAsset : AssetHelper.loadPurchaseOrdersOwned(contentResolver, null, true, true, false, false, false)) {
            owned.add(purchaseOrderAsset.getId());
        }

        Data data = new Data();
        Set<Integer> sold = loadIds(contentResolver, DatabaseContract.PurchaseOrdersCategories.CONTENT_URI, "category_id", null);
        Set<Integer> ownedCategories = loadIds(contentResolver, DatabaseContract.PurchaseOrdersCategories.CONTENT_URI, "category_id",
                "purchase_order_id IN (" + TextUtils.join(",", owned) + ")");
        for (int categoryId : loadIds(contentResolver, DatabaseContract.Categories.CONTENT_URI, "id", null)) {
            if (!sold.contains(categoryId) || ownedCategories.contains(categoryId)) {
                data.purchasedCategoryIds.add(categoryId);
            } else {
                data.availableCategoryIds.add(categoryId);
            }
        }
        return data;
    }

    private static Set<Integer> loadIds(ContentResolver contentResolver, Uri uri, String column, String selection) {
        Set<Integer> ids = new HashSet<>();
        try (Cursor cursor = contentResolver.query(uri, new String[]{column}, selection, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        }
        return ids;
    }
}

/*
 * Lists the purchase orders of one type name that the upgrade screens offer. On each start it
 * reads all orders of that type through AssetHelper and keeps those shown on mobile and not free,
 * in the order they were read.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

/**
 * The purchase orders of a type that the upgrade screens offer: those shown on mobile that are not free, in their order.
 */
public class PurchaseOrderUpgradeLoader extends AsyncTaskLoader<ArrayList<PurchaseOrderAsset>> {

    /**
     * The type name given to AssetHelper to pick which purchase orders are read.
     */
    private String mPurchaseOrderTypeName;

    public PurchaseOrderUpgradeLoader(@NonNull Context context, @NonNull String purchaseOrderTypeName) {
        super(context);
        mPurchaseOrderTypeName = purchaseOrderTypeName;
    }

    @Override
    protected void onStartLoading() {
        // No result is kept between starts, so every start runs a fresh load.
        forceLoad();
    }

    @Override
    public ArrayList<PurchaseOrderAsset> loadInBackground() {
        ArrayList<PurchaseOrderAsset> purchaseOrders = new ArrayList<>();
        for (PurchaseOrderAsset purchaseOrder : AssetHelper.loadAllPurchaseOrders(getContext().getContentResolver(), mPurchaseOrderTypeName)) {
            // Both flags must hold: a free order shown on mobile is dropped, as is a paid order
            // hidden on mobile.
            if (purchaseOrder.isShowOnMobile() && !purchaseOrder.isFree()) {
                purchaseOrders.add(purchaseOrder);
            }
        }
        Debug.v("purchaseOrders: %d", purchaseOrders.size());
        return purchaseOrders;
    }
}

/*
 * Loads a navigation group's items with ownership and counts. It reuses one Data instance across
 * loads to report whether the list changed since the previous load.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class NavigationItemLoader extends AsyncTaskLoader<NavigationItemLoader.Data> {
    private int mNavigationGroupAssetId;
    /**
     * Held for the loader's lifetime, so the same object is returned from every load and carries
     * the last list between them.
     */
    private Data mData;

    public NavigationItemLoader(@NonNull Context context, final int navigationGroupAssetId) {
        super(context);

        this.mNavigationGroupAssetId = navigationGroupAssetId;
        mData = new Data();
    }

    @Nullable
    @Override
    public Data loadInBackground() {
        final Context context = getContext();

        // Load navigation items for navigation group id
        ArrayList<NavigationItemAsset> navigationItems = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, mNavigationGroupAssetId, null);

        for (NavigationItemAsset navigationItemAsset : navigationItems) {
            AssetHelper.setNavItemCounts(context, navigationItemAsset);
        }

        // ArrayList.equals compares elements pairwise with equals; on the first load the stored
        // list is null, so refreshViews is true.
        mData.refreshViews = !navigationItems.equals(mData.navigationItemAssets);
        if (mData.refreshViews) {
            // An unchanged list keeps the earlier instance, so observers see the same list object
            // when refreshViews is false.
            mData.navigationItemAssets = navigationItems;
        }

        return mData;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    /**
     * Result holder: refreshViews tells the caller whether navigationItemAssets was replaced in
     * this load.
     */
    public static class Data {
        public boolean refreshViews;
        public ArrayList<NavigationItemAsset> navigationItemAssets;
    }
}

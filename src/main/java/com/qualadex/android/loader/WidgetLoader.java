/*
 * Loads the navigation items of one group for a widget, minus hidden IDs, optionally filling
 * per-item counts, and reports whether the list changed since the previous load. The same Data
 * instance is returned each time, so refreshViews compares the new list with the one kept from the
 * last load.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

public class WidgetLoader extends AsyncTaskLoader<WidgetLoader.Data> {
    private int mNavigationGroupAssetId;
    private boolean mIncludeNavItemCounts;

    /**
     * Reused across loads; its list starts null, so the first load always sets refreshViews to
     * true.
     */
    Data mData;

    public WidgetLoader(@NonNull Context context, int navigationGroupAssetId, boolean includeNavItemCounts) {
        super(context);

        mNavigationGroupAssetId = navigationGroupAssetId;
        mIncludeNavItemCounts = includeNavItemCounts;

        mData = new Data();
    }

    @Override
    protected void onStartLoading() {
        // Every start triggers a new load; change detection happens in loadInBackground instead of
        // by caching.
        forceLoad();
    }

    @Nullable
    @Override
    public Data loadInBackground() {
        Context context = getContext();

        // Hidden IDs from ApptimizeHelper and from Utils are merged into one exclusion list for
        // the query.
        List<Integer> excludeIds = ApptimizeHelper.getHiddenNavigationItemsIds(context);
        excludeIds.addAll(Utils.getHiddenNavItemIdsTieredUsers(context));
        // load the current data set for the specified navigation group
        ArrayList<NavigationItemAsset> nextFeatures = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, mNavigationGroupAssetId, excludeIds);

        // load the counts only if requested
        if (mIncludeNavItemCounts) {
            for (NavigationItemAsset navigationItemAsset : nextFeatures) {
                AssetHelper.setNavItemCounts(context, navigationItemAsset);
            }
        }

        // if the data sets are different then notify the view to refresh
        mData.refreshViews = !nextFeatures.equals(mData.navigationItemAssets);

        // When the lists are equal, the previous list instance is kept and returned with
        // refreshViews false.
        if (mData.refreshViews) {
            mData.navigationItemAssets = nextFeatures;
        }

        return mData;
    }

    /**
     * Result holder shared between loads: navigationItemAssets holds the latest list and
     * refreshViews says whether the last load changed it.
     */
    public static class Data {
        public ArrayList<NavigationItemAsset> navigationItemAssets;
        public boolean refreshViews;
    }

}

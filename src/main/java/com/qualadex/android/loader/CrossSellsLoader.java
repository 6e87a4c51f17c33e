/*
 * Loads the cross-sell asset list through the app's content resolver on a background thread and
 * keeps the result in a field, so that later starts skip the reload.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.CrossSellAsset;

import java.util.ArrayList;

public class CrossSellsLoader extends AsyncTaskLoader<ArrayList<CrossSellAsset>> {
    private ArrayList<CrossSellAsset> mCrossSellAssets;

    public CrossSellsLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // A null field means no load has finished yet, or the last one returned null. A load is
        // forced only in that case.
        if (mCrossSellAssets == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<CrossSellAsset> loadInBackground() {
        mCrossSellAssets = AssetHelper.loadCrossSellAssets(getContext().getContentResolver());
        return mCrossSellAssets;
    }
}

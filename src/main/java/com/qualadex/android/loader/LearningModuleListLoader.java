/*
 * Loads the learning modules selected by the navigation item's resource id and extra ints. It
 * first fetches purchase data and then marks each module owned exactly when its id is in the
 * purchased learning-module ids. Every start forces a fresh load.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class LearningModuleListLoader extends AsyncTaskLoader<ArrayList<LearningModuleAsset>> {
    private NavigationItemAsset mNavigationItemAsset;

    public LearningModuleListLoader(@NonNull Context context, @NonNull final NavigationItemAsset navigationItemAsset) {
        super(context);
        this.mNavigationItemAsset = navigationItemAsset;
    }

    @Nullable
    @Override
    public ArrayList<LearningModuleAsset> loadInBackground() {
        final Context context = getContext();

        // Purchase learning modules
        final PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseLearningModuleData(context);

        // Load assets
        final ArrayList<LearningModuleAsset> learningModuleAssets = AssetHelper.loadLearningModuleAssets(context.getContentResolver(), mNavigationItemAsset.getResourceId(), mNavigationItemAsset.getExtraInts());

        // Update purchased
        for (LearningModuleAsset moduleAsset : learningModuleAssets) {
            // Modules absent from the purchased set are explicitly set to not owned, so the flag
            // never keeps an earlier value.
            boolean owned = purchaseData.purchasedLearningModuleIds.contains(moduleAsset.getId());
            moduleAsset.setOwned(owned);
        }

        return learningModuleAssets;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}

/*
 * Loads the decks that belong to one dashboard widget on a background thread and fills each deck
 * with its cards. The widget comes from the constructor's bundle under "args_dashboard_widget".
 * With no bundle, or no widget in it, the loader returns an empty list. Every start forces a fresh
 * load, because no result is cached.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;

import java.util.ArrayList;

public class DecksAndCardsLoader extends AsyncTaskLoader<ArrayList<DeckAsset>> {
    private DashboardWidgetAsset mDashboardWidgetAsset;

    public DecksAndCardsLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        Debug.v("args: %s", args);

        if (args != null) {
            mDashboardWidgetAsset = args.getParcelable("args_dashboard_widget");
        }
    }

    @Override
    public ArrayList<DeckAsset> loadInBackground() {
        Debug.v();
        ArrayList<DeckAsset> deckAssets = new ArrayList<>();

        // Without a widget, the empty list created above is returned as it is.
        if (mDashboardWidgetAsset != null) {
            final Context context = getContext();
            deckAssets = AssetHelper.loadDashboardWidgetsDecks(context, mDashboardWidgetAsset.getId());

            for (DeckAsset deckAsset : deckAssets) {
                // Cards are fetched with one query per deck after the deck list is loaded, so 4
                // decks cost 5 loads in all.
                deckAsset.setCards(AssetHelper.loadCardAssets(context, deckAsset.getId()));
            }

            Debug.v("deckAssets: %s", deckAssets);
        }

        return deckAssets;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}

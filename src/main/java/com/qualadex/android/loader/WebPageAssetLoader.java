/*
 * Loads one web page by its id through AssetHelper each time the loader starts; the result may be
 * null.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.WebPageAsset;

/**
 * Loads a web page by its id.
 */
public class WebPageAssetLoader extends AsyncTaskLoader<WebPageAsset> {
    private final String mId;

    public WebPageAssetLoader(@NonNull Context context, @NonNull String id) {
        super(context);
        mId = id;
    }

    @Override
    protected void onStartLoading() {
        // No result is kept between starts, so every start reads the page again.
        forceLoad();
    }

    @Nullable
    @Override
    public WebPageAsset loadInBackground() {
        return AssetHelper.loadWebPage(getContext().getContentResolver(), mId);
    }
}

/*
 * Keeps one process-wide AppAsset, loaded on first request from the content resolver and reused
 * until destroy clears it so that the next request reloads it.
 */
package com.qualadex.android.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;

public class App {
    private static AppAsset sInstance;

    public static void destroy() {
        Debug.v();
        sInstance = null;
    }

    public static synchronized AppAsset getInstance(@NonNull final Context context) {
        Debug.v();
        if (sInstance == null) {
            AppAsset appAsset = AssetHelper.loadAppAsset(context.getContentResolver(), 965029791);
            // Falls back to an empty AppAsset when loading yields nothing, so callers never
            // receive null.
            if (appAsset == null) {
                appAsset = new AppAsset();
            }
            sInstance = appAsset;
            sInstance.setIsMasteryApp(AssetHelper.loadProductVar(context, context.getString(R.string.is_mastery_app), false));
        }
        return sInstance;
    }
}

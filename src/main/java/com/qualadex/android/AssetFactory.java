package com.qualadex.android;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;
import com.qualadex.android.model.Asset;

/**
 * Makes models from the server's JSON.
 */
public final class AssetFactory {

    private AssetFactory() {
    }

    /**
     * @return the asset of this class that the JSON object describes (its {@code @Expose} fields)
     */
    public static <T extends Asset> T createAssetFromResponse(@NonNull Class<T> assetClass, @NonNull String json) {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, assetClass);
    }
}

package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * HumanKit (3D anatomy attachments, destination internal_humankit): set up once per start by the splash loader.
 */
public final class HKHelper {
    private static HKHelper sInstance;

    @Nullable
    private Context mContext;

    private HKHelper() {
    }

    @NonNull
    public static synchronized HKHelper getInstance() {
        if (sInstance == null) {
            sInstance = new HKHelper();
        }
        return sInstance;
    }

    public void setup(@NonNull Context context) {
        Debug.v();
        mContext = context.getApplicationContext();
    }
}

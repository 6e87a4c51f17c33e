/*
 * Loads a map of string keys to integer counts on a background thread via AssetHelper, keeping the
 * last result in a field.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;

import java.util.HashMap;

public class UserMetricsLoader extends AsyncTaskLoader<HashMap<String, Integer>> {
    private HashMap<String, Integer> mQuestionsAnsweredCounts;

    public UserMetricsLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // A load is started only while no result is stored. A load that returned null leaves the
        // field null, so the next start loads again.
        if (mQuestionsAnsweredCounts == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public HashMap<String, Integer> loadInBackground() {
        // The field is set on the background thread, and onStartLoading later checks it.
        mQuestionsAnsweredCounts = AssetHelper.loadQuestionsAnsweredCounts(getContext(), null);
        return mQuestionsAnsweredCounts;
    }
}

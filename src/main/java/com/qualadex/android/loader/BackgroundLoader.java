package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import java.util.function.Function;

/**
 * Loads a screen's data off the main thread each time the screen starts loading: what {@code load} gives for the
 * application context.
 */
public class BackgroundLoader<T> extends AsyncTaskLoader<T> {
    private final Function<Context, T> mLoad;

    public BackgroundLoader(@NonNull Context context, @NonNull Function<Context, T> load) {
        super(context);
        mLoad = load;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public T loadInBackground() {
        return mLoad.apply(getContext());
    }
}

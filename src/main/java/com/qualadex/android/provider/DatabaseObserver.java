package com.qualadex.android.provider;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Observes changes of the provider's URIs; subclasses override {@code onChange(boolean, Uri)}.
 */
public abstract class DatabaseObserver extends ContentObserver {

    public DatabaseObserver(Handler handler) {
        super(handler);
    }
}

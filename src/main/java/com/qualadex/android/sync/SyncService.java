/*
 * Shares one SyncAdapter across the process through a static field and gives its binder to each
 * bind.
 */
package com.qualadex.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the app's {@link SyncAdapter} (res/xml/syncadapter.xml).
 */
public class SyncService extends Service {

    private static SyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // The class lock stops two onCreate calls from building two adapters; the application
        // context outlives any single service instance.
        synchronized (SyncService.class) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}

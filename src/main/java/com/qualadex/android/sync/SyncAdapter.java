package com.qualadex.android.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.qualadex.android.Debug;

/**
 * The system runs the syncs that {@link SyncUtils} asks for here: an upload of the user's states when
 * {@link ContentResolver#SYNC_EXTRAS_UPLOAD} is set, else a content sync.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Debug.v("extras: %s", extras);

        if (!SyncUtils.performSync(getContext(), extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, false))) {
            syncResult.stats.numIoExceptions++;
        }
    }
}

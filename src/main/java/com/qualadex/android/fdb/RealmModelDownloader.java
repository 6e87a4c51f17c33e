package com.qualadex.android.fdb;

import android.content.Context;

import androidx.annotation.NonNull;

import io.realm.Realm;

/**
 * A model of the FDB realm that downloads its resource from the FDB JSON API and saves it to the realm.
 */
public interface RealmModelDownloader {

    void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm);
}

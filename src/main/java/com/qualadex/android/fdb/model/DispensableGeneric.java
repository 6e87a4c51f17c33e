/*
 * Holds one dispensable generic record and copies the downloaded list of them into the realm while
 * the database is built.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

@Api(path = "dispensable_generics")
public class DispensableGeneric extends RealmObject implements RealmModelDownloader {
    /**
     * copyToRealm inserts rather than updates, so a repeated id in the response fails this
     * transaction; the realm is emptied first, so no earlier rows can clash.
     */
    @PrimaryKey
    public long id;
    public String dispensable_generic_description;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        List<DispensableGeneric> data = FdbUtils.downloadModel(context, DispensableGeneric.class);
        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(data));
    }
}

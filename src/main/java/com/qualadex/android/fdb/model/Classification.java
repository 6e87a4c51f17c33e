/*
 * Maps one record of the classifications resource and copies the whole downloaded list into the
 * realm while the database is built.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.util.List;

@Api(path = "classifications")
public class Classification extends RealmObject implements RealmModelDownloader {
    public long id;
    public String classification_description;
    @Ignore
    public String ultimate_parent_classification_description;
    @Ignore
    public String parent_classification_description;
    @Ignore
    public String classification_type_code_description;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        List<Classification> data = FdbUtils.downloadModel(context, Classification.class);
        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(data));
    }
}

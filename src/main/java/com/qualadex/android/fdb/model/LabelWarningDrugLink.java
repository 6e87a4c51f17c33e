/*
 * Saves label warning drug links to Realm: downloadAndSaveModel takes the list
 * FdbUtils.downloadModel returns for this class and writes it into the given Realm.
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
import io.realm.annotations.PrimaryKey;

import java.util.List;

@Api(path = "label_warning_drug_links")
public class LabelWarningDrugLink extends RealmObject implements RealmModelDownloader {
    @PrimaryKey
    public long id;
    /**
     * Ignored by Realm, so only id is stored and this text stays on the in-memory object.
     */
    @Ignore
    public String label_warning_text;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        List<LabelWarningDrugLink> data = FdbUtils.downloadModel(context, LabelWarningDrugLink.class);
        // A single transaction keeps or discards the whole downloaded list.
        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(data));
    }
}

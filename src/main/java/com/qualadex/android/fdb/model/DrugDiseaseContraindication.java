/*
 * Maps one drug–disease contraindication and copies the downloaded list into the realm while the
 * database is built.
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

@Api(path = "drug_disease_contraindications")
public class DrugDiseaseContraindication extends RealmObject implements RealmModelDownloader {
    @PrimaryKey
    public long id;

    public String severity_description;

    @Ignore
    public String severity;

    public String condition_description;

    @Ignore
    public String hit_condition_description;

    /**
     * Rows are inserted by primary key, not merged; the list comes from downloadModel, which
     * yields null when the request or parsing fails.
     */
    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        List<DrugDiseaseContraindication> data = FdbUtils.downloadModel(context, DrugDiseaseContraindication.class);
        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(data));
    }
}

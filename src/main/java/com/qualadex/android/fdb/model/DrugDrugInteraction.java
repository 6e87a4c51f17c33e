/*
 * Maps one drug–drug interaction and copies the downloaded list into the realm while the database
 * is built.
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

@Api(path = "drug_drug_interactions")
public class DrugDrugInteraction extends RealmObject implements RealmModelDownloader {
    @PrimaryKey
    public long id;
    public String interaction_description;
    public String severity_description;
    public String clinical_effect_1_desc;
    /**
     * Only the first clinical effect is stored; this second one lives on the parsed object but is
     * dropped by copyToRealm.
     */
    @Ignore
    public String clinical_effect_2_desc;

    /**
     * copyToRealm inserts by primary key, so a duplicate id in one response fails the whole
     * transaction and no interactions are saved.
     */
    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        List<DrugDrugInteraction> data = FdbUtils.downloadModel(context, DrugDrugInteraction.class);
        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(data));
    }
}

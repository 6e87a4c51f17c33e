/*
 * Downloads geriatric precaution records and saves the list to Realm in one transaction. Only id,
 * narrative and severity_description are persisted, and only they have realmGet$/realmSet$
 * accessors. The risk flags, list memberships, severity and the remaining strings are marked
 * @Ignore, so they exist only on the downloaded instances. The constructor injects the Realm
 * context only when the instance is a managed proxy and does nothing for a plain one.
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
import io.realm.com_qualadex_android_fdb_model_PrecautionsGeriatricRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

/**
 * Warning - Geriatric population alerts.
 */
@Api(path = "precautions_geriatrics")
public class PrecautionsGeriatric extends RealmObject implements RealmModelDownloader,
        com_qualadex_android_fdb_model_PrecautionsGeriatricRealmProxyInterface {

    /**
     * Each stored record needs a distinct id; copyToRealm throws if the id is already in the table
     * or appears twice in the list.
     */
    @PrimaryKey
    public long    id;
    public String  narrative;
    public String  severity_description;
    /**
     * Not persisted: a record later queried from Realm reports false here even if the download set
     * the flag to true.
     */
    @Ignore public boolean has_cardiovascular_risk;
    @Ignore public boolean has_endocrine_risk;
    @Ignore public boolean has_hepatic_risk;
    @Ignore public boolean has_neurological_risk;
    @Ignore public boolean has_pulmonary_risk;
    @Ignore public boolean has_renal_risk;
    @Ignore public boolean is_on_Beers_list;
    @Ignore public boolean is_on_HEDIS_list;
    @Ignore public boolean is_on_STOPP_list;
    /**
     * Unlike the stored severity_description, this string is dropped on save and reads back null.
     */
    @Ignore public String  severity;
    @Ignore public String  fdb_precautions_geriatric_id;
    @Ignore public String  precautions_geriatric_description;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        List<PrecautionsGeriatric> models = FdbUtils.downloadModel(context, PrecautionsGeriatric.class);

        // Save downloaded models to local database
        realm.executeTransaction(transactionRealm -> {
            // A duplicate id makes this throw, and executeTransaction then cancels the
            // transaction, so none of the list is saved.
            transactionRealm.copyToRealm(models);
        });
    }

    public PrecautionsGeriatric() {
        // Managed proxies need their Realm object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override public long realmGet$id() { return this.id; }
    @Override public String realmGet$narrative() { return this.narrative; }
    @Override public String realmGet$severity_description() { return this.severity_description; }
    @Override public void realmSet$id(long id) { this.id = id; }
    @Override public void realmSet$narrative(String narrative) { this.narrative = narrative; }
    @Override public void realmSet$severity_description(String severity_description) { this.severity_description = severity_description; }
}

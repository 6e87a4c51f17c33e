/*
 * Downloads breastfeeding warning records and saves the list to Realm in one transaction. The text
 * descriptions, narrative and id are persisted and exposed through realmGet$/realmSet$ accessors.
 * The numeric codes, severity and precautions_lactation_description are marked @Ignore and live
 * only on the downloaded objects. The constructor injects the Realm context only when the instance
 * is a managed proxy.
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
import io.realm.com_qualadex_android_fdb_model_PrecautionsLactationRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

/**
 * Breastfeeding Warning -
 * A breastfeeding warning message, including codes for excretion and lactation effect.
 */
@Api(path = "precautions_lactations")
public class PrecautionsLactation extends RealmObject implements RealmModelDownloader,
        com_qualadex_android_fdb_model_PrecautionsLactationRealmProxyInterface {

    /**
     * Each stored record needs a distinct id; copyToRealm throws on an id already in the table or
     * repeated in the list.
     */
    @PrimaryKey
    public long    id;
    /**
     * Persisted, while the matching numeric code further down is not, so the description is the
     * only form of the code available after a reload.
     */
    public String  excretion_effect_code_description;
    public String  lactation_effect_code_description;
    public String  narrative;
    public String  severity_description;
    /**
     * Ignored by Realm: a record downloaded with lactation_effect_code 3 and its description text
     * keeps the text in the database but reads back 0 for the code.
     */
    @Ignore public int     excretion_effect_code;
    @Ignore public int     lactation_effect_code;
    /**
     * As an int that is not stored, this reads 0 on records queried from Realm; only
     * severity_description survives.
     */
    @Ignore public int     severity;
    @Ignore public String  precautions_lactation_description;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        List<PrecautionsLactation> models = FdbUtils.downloadModel(
                context,
                PrecautionsLactation.class
        );

        // Save downloaded models to local database
        realm.executeTransaction(transactionRealm -> {
            // A duplicate id makes this throw; executeTransaction then cancels the transaction, so
            // the batch is saved entirely or not at all.
            transactionRealm.copyToRealm(models);
        });
    }

    public PrecautionsLactation() {
        // Managed proxies need their Realm object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override public long realmGet$id() { return this.id; }
    @Override public String realmGet$excretion_effect_code_description() { return this.excretion_effect_code_description; }
    @Override public String realmGet$lactation_effect_code_description() { return this.lactation_effect_code_description; }
    @Override public String realmGet$narrative() { return this.narrative; }
    @Override public String realmGet$severity_description() { return this.severity_description; }
    @Override public void realmSet$id(long id) { this.id = id; }
    @Override public void realmSet$excretion_effect_code_description(String excretion_effect_code_description) { this.excretion_effect_code_description = excretion_effect_code_description; }
    @Override public void realmSet$lactation_effect_code_description(String lactation_effect_code_description) { this.lactation_effect_code_description = lactation_effect_code_description; }
    @Override public void realmSet$narrative(String narrative) { this.narrative = narrative; }
    @Override public void realmSet$severity_description(String severity_description) { this.severity_description = severity_description; }
}

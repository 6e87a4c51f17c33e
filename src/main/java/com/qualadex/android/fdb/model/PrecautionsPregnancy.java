/*
 * Downloads pregnancy warning records and saves the list to Realm in one transaction. Id,
 * narrative, severity and severity_description are persisted and exposed through
 * realmGet$/realmSet$ accessors. Only precautions_pregnancy_description is ignored. The
 * constructor injects the Realm context only when the instance is a managed proxy.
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
import io.realm.com_qualadex_android_fdb_model_PrecautionsPregnancyRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

/**
 * Pregnancy Warning -
 * A pregnancy warning message.
 */
@Api(path = "precautions_pregnancies")
public class PrecautionsPregnancy extends RealmObject implements RealmModelDownloader,
        com_qualadex_android_fdb_model_PrecautionsPregnancyRealmProxyInterface {

    /**
     * Each stored record needs a distinct id; copyToRealm throws on an id already in the table or
     * repeated in the list.
     */
    @PrimaryKey
    public long    id;
    public String  narrative;
    /**
     * Stored as a String here, so both severity and severity_description survive a reload, unlike
     * the geriatric precautions model, where severity is ignored.
     */
    public String  severity;
    public String  severity_description;
    /**
     * Not persisted and has no accessor; records queried from Realm read back null here.
     */
    @Ignore public String  precautions_pregnancy_description;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        List<PrecautionsPregnancy> models = FdbUtils.downloadModel(context, PrecautionsPregnancy.class);

        // Save downloaded models to local database
        realm.executeTransaction(transactionRealm -> {
            // A duplicate id makes this throw, and executeTransaction then cancels the
            // transaction, so none of the list is saved.
            transactionRealm.copyToRealm(models);
        });
    }

    public PrecautionsPregnancy() {
        // Managed proxies need their Realm object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override public long realmGet$id() { return this.id; }
    @Override public String realmGet$narrative() { return this.narrative; }
    @Override public String realmGet$severity() { return this.severity; }
    @Override public String realmGet$severity_description() { return this.severity_description; }
    @Override public void realmSet$id(long id) { this.id = id; }
    @Override public void realmSet$narrative(String narrative) { this.narrative = narrative; }
    @Override public void realmSet$severity(String severity) { this.severity = severity; }
    @Override public void realmSet$severity_description(String severity_description) { this.severity_description = severity_description; }
}

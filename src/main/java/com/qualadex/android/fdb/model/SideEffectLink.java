/*
 * Downloads side effect records and saves the list to Realm in one transaction. Id,
 * condition_description, frequency_of_occurrence_code_description and severity_description are
 * persisted and exposed through realmGet$/realmSet$ accessors. The condition id and the contact,
 * lab test and visibility descriptions are marked @Ignore and exist only on the downloaded
 * objects. The constructor injects the Realm context only when the instance is a managed proxy.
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
import io.realm.com_qualadex_android_fdb_model_SideEffectLinkRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

/**
 * Side Effects - Side effects with information including a description of the side effect,
 * severity, frequency and codes.
 */
@Api(path = "side_effect_links")
public class SideEffectLink extends RealmObject implements RealmModelDownloader,
        com_qualadex_android_fdb_model_SideEffectLinkRealmProxyInterface {

    /**
     * Each stored record needs a distinct id; copyToRealm throws on an id already in the table or
     * repeated in the list.
     */
    @PrimaryKey
    public long    id;
    public String  condition_description;
    public String  frequency_of_occurrence_code_description;
    public String  severity_description;
    /**
     * This field and the three below are not stored, so a record queried from Realm returns null
     * for each of them, and they cannot be used in Realm queries.
     */
    @Ignore public String  fdb_condition_id;
    @Ignore public String  contact_physician_code_description;
    @Ignore public String  labTest_code_description;
    @Ignore public String  visibility_code_description;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        List<SideEffectLink> models = FdbUtils.downloadModel(context, SideEffectLink.class);

        // Save downloaded models to local database
        realm.executeTransaction(transactionRealm -> {
            // A duplicate id makes this throw; executeTransaction then cancels the transaction, so
            // either the whole batch is saved or nothing is.
            transactionRealm.copyToRealm(models);
        });
    }

    /**
     * A plain instance built for a download skips the injection, since only a managed subclass is
     * a RealmObjectProxy.
     */
    public SideEffectLink() {
        // Managed proxies need their Realm object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The accessors cover exactly the four persisted fields and read or write each one directly.
     */
    @Override public String realmGet$condition_description() { return this.condition_description; }
    @Override public String realmGet$frequency_of_occurrence_code_description() { return this.frequency_of_occurrence_code_description; }
    @Override public long realmGet$id() { return this.id; }
    @Override public String realmGet$severity_description() { return this.severity_description; }
    @Override public void realmSet$condition_description(String condition_description) { this.condition_description = condition_description; }
    @Override public void realmSet$frequency_of_occurrence_code_description(String frequency_of_occurrence_code_description) { this.frequency_of_occurrence_code_description = frequency_of_occurrence_code_description; }
    @Override public void realmSet$id(long id) { this.id = id; }
    @Override public void realmSet$severity_description(String severity_description) { this.severity_description = severity_description; }
}

/*
 * Downloads patient education monographs through FdbUtils.downloadModel and stores the whole list
 * in Realm in one transaction. Each monograph's sections are kept as a list of linked section
 * objects. The constructor and the realmGet$/realmSet$ accessors let Realm's managed subclass
 * stand in for plain instances, and each accessor reads or writes its field directly.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_qualadex_android_fdb_model_PatientEducationMonographRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

/**
 * Instruction - Patient educational material related to one or more drugs.
 */
@Api(path = "patient_education_monographs")
public class PatientEducationMonograph extends RealmObject implements RealmModelDownloader,
        com_qualadex_android_fdb_model_PatientEducationMonographRealmProxyInterface {

    @PrimaryKey
    public long  id;
    /**
     * Stored as links to section objects; copyToRealm copies the listed sections together with
     * their monograph, so saving a monograph also saves its sections.
     */
    public RealmList<PatientEducationMonographSection>  sections;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        List<PatientEducationMonograph> models = FdbUtils.downloadModel(
                context,
                PatientEducationMonograph.class
        );

        // Save downloaded models to local database
        realm.executeTransaction(transactionRealm -> {
            // If any copy throws, for example because a monograph id is already stored,
            // executeTransaction cancels the transaction and none of the batch is kept.
            transactionRealm.copyToRealm(models);
        });
    }

    public PatientEducationMonograph() {
        // Managed proxies need their Realm object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override public long realmGet$id() { return this.id; }
    @Override public RealmList realmGet$sections() { return this.sections; }
    @Override public void realmSet$id(long id) { this.id = id; }
    @Override public void realmSet$sections(RealmList sections) { this.sections = sections; }
}

/*
 * A Realm model for a generic drug, keyed by id, with lists of generic and brand names held as
 * RealmString objects. It is also its own downloader. downloadAndSaveModel fetches every
 * GenericDrug through FdbUtils.downloadModel, with the Api annotation naming the path, then copies
 * the whole list into the realm in one transaction.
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
import io.realm.com_qualadex_android_fdb_model_GenericDrugRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

/**
 * Generic Drug - A drug with its generic names and the brand names it is sold under.
 */
@Api(path = "generic_drugs")
public class GenericDrug extends RealmObject implements RealmModelDownloader,
        com_qualadex_android_fdb_model_GenericDrugRealmProxyInterface {

    /**
     * Unique per drug; Realm rejects a second object with the same id.
     */
    @PrimaryKey
    public long    id;
    public RealmList<RealmString>  genericNames;
    public RealmList<RealmString>  brandNames;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        // Runs before the transaction, so no write is open during the fetch.
        List<GenericDrug> models = FdbUtils.downloadModel(context, GenericDrug.class);

        // Save downloaded models to local database
        realm.executeTransaction(transactionRealm -> {
            // One transaction for the whole list: if any copy throws, for instance on an id
            // already in the realm, executeTransaction cancels it and none of the models are
            // saved.
            transactionRealm.copyToRealm(models);
        });
    }

    /**
     * A managed proxy needs its Realm context injected here before it can be used.
     */
    public GenericDrug() {
        // Managed proxies need their Realm object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * These accessors are the proxy interface through which Realm reads and writes the fields.
     */
    @Override public RealmList<RealmString> realmGet$brandNames() { return this.brandNames; }
    @Override public RealmList<RealmString> realmGet$genericNames() { return this.genericNames; }
    @Override public long realmGet$id() { return this.id; }
    @Override public void realmSet$brandNames(RealmList<RealmString> brandNames) { this.brandNames = brandNames; }
    @Override public void realmSet$genericNames(RealmList<RealmString> genericNames) { this.genericNames = genericNames; }
    @Override public void realmSet$id(long id) { this.id = id; }
}

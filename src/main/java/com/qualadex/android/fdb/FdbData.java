package com.qualadex.android.fdb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.preference.PreferenceManager;

import com.qualadex.android.Debug;
import com.qualadex.android.Utils;
import com.qualadex.android.fdb.model.Classification;
import com.qualadex.android.fdb.model.CounselingMessage;
import com.qualadex.android.fdb.model.DispensableGeneric;
import com.qualadex.android.fdb.model.DrugDiseaseContraindication;
import com.qualadex.android.fdb.model.DrugDrugInteraction;
import com.qualadex.android.fdb.model.DrugSearch;
import com.qualadex.android.fdb.model.GenericDrug;
import com.qualadex.android.fdb.model.GenericDrugRoute;
import com.qualadex.android.fdb.model.LabelWarningDrugLink;
import com.qualadex.android.fdb.model.PatientEducationMonograph;
import com.qualadex.android.fdb.model.PatientEducationMonographSection;
import com.qualadex.android.fdb.model.PrecautionsGeriatric;
import com.qualadex.android.fdb.model.PrecautionsLactation;
import com.qualadex.android.fdb.model.PrecautionsPregnancy;
import com.qualadex.android.fdb.model.RealmString;
import com.qualadex.android.fdb.model.Route;
import com.qualadex.android.fdb.model.SideEffectLink;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.RealmModule;

import java.io.File;

/**
 * This class interacts with the FDB realm to provide methods to search and retrieve Generic Drug
 * information from the realm.
 */
public class FdbData {

    /**
     * Constants
     */
    public static final String FDB_REALM = "fdb.realm";
    /**
     * Preferences key holding the data version of the fdb.realm file on disk. A mismatch with the
     * version in initialize() deletes that file.
     */
    private static final String FDB_DATA_VERSION_UPGRADE_KEY = "fdb_data_version_upgrade_key";

    /**
     * Local variables
     */
    private RealmConfiguration mConfiguration;

    /**
     * Static local variables
     */
    private static FdbData instance = null;

    /**
     * Private constructor. To support Singleton pattern
     */
    private FdbData() {
        Debug.v();
    }

    /**
     * Accessor for the class instance
     *
     * @return Single instance of the class
     */
    public synchronized static FdbData getInstance() {
        // Lazy creation. The method is synchronized, so concurrent first calls still share one
        // instance.
        if (instance == null) {
            instance = new FdbData();
        }
        return instance;
    }

    /**
     * Sets up all the processes to provide data from the FDB realm
     *
     * @param context Context used to reach the application context, preferences and assets
     */
    @WorkerThread
    @SuppressLint("CommitPrefEdits") // We are running this whole job outside of the main thread.
    public void initialize(@NonNull Context context) {
        Debug.v();

        long ts = System.currentTimeMillis();

        Utils.checkOnWorkerThread();

        // Only the application context is used from here on, so Realm and the preferences are not
        // tied to a shorter-lived context.
        context = context.getApplicationContext();

        // Initialize Realm by providing a context. This is typically executed in a custom Appliation
        // class.
        Realm.init(context);

        // Realm prep steps.
        // 1. Copy fdb.realm file from assets if needed (provide to configuration)
        // 2. Delete fdb.realm file on disk if a data version bump is needed
        Debug.v("Checking for upgrade.");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long oldFdbDataVersion = sp.getLong(FDB_DATA_VERSION_UPGRADE_KEY, -1);
        // The same value is used as the schema version below and in FdbUtils.createDatabase. On a
        // first run the stored -1 never matches, so the delete path runs.
        long newFdbDataVersion = 5586L;
        Debug.v("oldVersion: %d, newVersion: %d", oldFdbDataVersion, newFdbDataVersion);
        if (oldFdbDataVersion != newFdbDataVersion) {
            File realmFile = new File(context.getFilesDir(), FDB_REALM);
            boolean realmFileExists = realmFile.exists();
            // delete() returns false when the file is absent, as on a first install. The result is
            // only logged.
            boolean realmFileDeleted = realmFile.delete();
            Debug.v("Data file exits: %b, delete: %b", realmFileExists, realmFileDeleted);

            // Save this DB's data version.
            sp.edit().putLong(FDB_DATA_VERSION_UPGRADE_KEY, newFdbDataVersion).commit();
        }

        Debug.v("Setting up realm file from assets.");
        boolean assetFileAvailable = false;
        try {
            // Probes whether a seed file is bundled. Any exception means there is none, and Realm
            // then opens an empty file.
            context.getAssets().open(FDB_REALM).close();
            assetFileAvailable = true;
        } catch (Exception e) {
        }
        Debug.v("Seed file provided: %b", assetFileAvailable);

        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        builder.name(FDB_REALM)
                .modules(new FdbDataModel())
                .schemaVersion(5586L);
        if (assetFileAvailable) {
            // Realm copies the asset only when no fdb.realm exists yet. That is why the delete
            // above is needed for a new data version to reach the device.
            builder.assetFile(FDB_REALM);
        }
        // Stays null until initialize() has run. searchDrug, getDrug and getRealmInstance all open
        // Realms with it.
        mConfiguration = builder.build();

        Debug.v("Time: %dms", System.currentTimeMillis() - ts);
    }

    /**
     * Searches the FDB realm for Drug Generics and returns an RealmResults object.
     *
     * @param query Search term
     */
    public RealmResults<DrugSearch> searchDrug(String query) {
        // Obtain a Realm instance
        Realm realm = Realm.getInstance(mConfiguration);

        // Match the term against all searchable names; an empty term lists generic drugs only.
        RealmQuery<DrugSearch> drugQuery = realm.where(DrugSearch.class);
        // Case-insensitive substring match against any of the drug's linked names, not only the
        // row's own name.
        drugQuery.contains("realm_strings.value", query, Case.INSENSITIVE);
        if (TextUtils.isEmpty(query)) {
            // Restricts to rows built from a drug's generic names (is_generic).
            drugQuery.equalTo("is_generic", true);
        }

        // findAllAsync needs a Looper thread. The results load later and stay bound to the Realm
        // instance opened above.
        return drugQuery.findAllAsync().sort("name");
    }

    /**
     * Returns the GenericDrug RealmObject specified by the primary key.
        * @param primaryKey Primary key used to determine which drug to return
            * @return Processing GenericDrug
     */
    @NonNull
    public GenericDrug getDrug(long primaryKey) {
        // Obtain a Realm instance
        Realm realm = Realm.getInstance(mConfiguration);

        // Query the drug by its primary key.
        return realm.where(GenericDrug.class).equalTo("id", primaryKey).findFirstAsync();
    }

    /**
     * Returns a realm instance to allow classes access to manipulate the realm.
     * @return Realm instance
     */
    public Realm getRealmInstance() {
        // Each call opens a reference-counted Realm instance, which the caller must close.
        return Realm.getInstance(mConfiguration);
    }

    /**
     * RealmModule with the classes stored in the FDB realm.
     */
    @RealmModule(classes = {
            Classification.class,
            CounselingMessage.class,
            DispensableGeneric.class,
            DrugDiseaseContraindication.class,
            DrugDrugInteraction.class,
            DrugSearch.class,
            GenericDrug.class,
            GenericDrugRoute.class,
            LabelWarningDrugLink.class,
            PatientEducationMonograph.class,
            PatientEducationMonographSection.class,
            PrecautionsGeriatric.class,
            PrecautionsLactation.class,
            PrecautionsPregnancy.class,
            RealmString.class,
            Route.class,
            SideEffectLink.class
            })
    public static class FdbDataModel {}
}

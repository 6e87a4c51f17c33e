/*
 * Builds the drug database from scratch. It deletes the existing realm file and opens a fresh
 * realm with the same name, module and schema version that FdbData uses. It then asks each
 * resource class in a fixed list to download its records through downloadModel and copy them in.
 * downloadModel fetches one API resource and turns the JSON array named after the resource path
 * into model objects with Gson. After the downloads, DrugSearch rows are derived from the stored
 * GenericDrug names, which gives FdbData.searchDrug its data.
 */
package com.qualadex.android.fdb;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.Debug;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.model.Classification;
import com.qualadex.android.fdb.model.CounselingMessage;
import com.qualadex.android.fdb.model.DispensableGeneric;
import com.qualadex.android.fdb.model.DrugDiseaseContraindication;
import com.qualadex.android.fdb.model.DrugDrugInteraction;
import com.qualadex.android.fdb.model.DrugSearch;
import com.qualadex.android.fdb.model.GenericDrug;
import com.qualadex.android.fdb.model.LabelWarningDrugLink;
import com.qualadex.android.fdb.model.PatientEducationMonograph;
import com.qualadex.android.fdb.model.PrecautionsGeriatric;
import com.qualadex.android.fdb.model.PrecautionsLactation;
import com.qualadex.android.fdb.model.PrecautionsPregnancy;
import com.qualadex.android.fdb.model.RealmString;
import com.qualadex.android.fdb.model.Route;
import com.qualadex.android.fdb.model.SideEffectLink;
import com.qualadex.android.network.NetworkClient;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * This class builds the FDB realm by downloading its resources from the FDB JSON API and
 * creating the drug search table.
 */
public final class FdbUtils {

    /**
     * Constants
     */
    private static final String FDB_API_BASE_URL = "https://drug-data.example/v1/apps/1/";

    /**
     * Static local variables
     */
    private static List<Class<? extends RealmObject>> sResources;

    /**
     * Static initializer
     */
    static {
        // Downloads run in this order, with GenericDrug last; DrugSearch is not in the list
        // because it is built below from the stored drugs.
        sResources = new ArrayList<>();
        sResources.add(Route.class);
        sResources.add(PrecautionsGeriatric.class);
        sResources.add(Classification.class);
        sResources.add(DispensableGeneric.class);
        sResources.add(SideEffectLink.class);
        sResources.add(CounselingMessage.class);
        sResources.add(LabelWarningDrugLink.class);
        sResources.add(DrugDiseaseContraindication.class);
        sResources.add(PrecautionsLactation.class);
        sResources.add(PrecautionsPregnancy.class);
        sResources.add(DrugDrugInteraction.class);
        sResources.add(PatientEducationMonograph.class);
        sResources.add(GenericDrug.class);
    }

    /**
     * Must run off the main thread. A failure for one resource is logged and the loop moves on, so
     * the method can finish with some tables empty; the search table is then built from whatever
     * GenericDrug rows exist.
     */
    @WorkerThread
    public static void createDatabase(@NonNull Context context) {
        Debug.v();

        long ts = System.currentTimeMillis();

        // This needs to be ran outside of the main thread.
        Utils.checkOnWorkerThread();

        context = context.getApplicationContext();

        // Delete the database - used to start from scratch.
        File realmFile = new File(context.getFilesDir(), FdbData.FDB_REALM);
        boolean realmFileExists = realmFile.exists();
        boolean realmFileDeleted = realmFile.delete();
        Debug.v("Data file exits: %b, delete: %b", realmFileExists, realmFileDeleted);

        Realm.init(context);
        // Name, module and schema version match FdbData.initialize, so the file built here opens
        // under that configuration.
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .name(FdbData.FDB_REALM)
                .modules(new FdbData.FdbDataModel())
                .schemaVersion(5586L)
                .deleteRealmIfMigrationNeeded()
                .build();
        // This becomes the process-wide default, so any later getDefaultInstance call opens this
        // realm.
        Realm.setDefaultConfiguration(configuration);

        Realm realm = Realm.getDefaultInstance();
        try {
            // Start from an empty database.
            realm.executeTransaction(realmTransaction -> realmTransaction.deleteAll());

            // Iterate through the list of resources to download and save them.
            for (Class<? extends RealmObject> resourceClass : sResources) {
                try {
                    // Each listed class is created by reflection only to reach its
                    // downloadAndSaveModel, so it needs a public no-arg constructor and must
                    // implement RealmModelDownloader; otherwise the cast throws and the catch
                    // below logs it.
                    RealmModelDownloader downloader = (RealmModelDownloader) resourceClass.newInstance();
                    downloader.downloadAndSaveModel(context, realm);

                    Debug.v("Resource %d %s", realm.where(resourceClass).count(), resourceClass.getSimpleName());
                    // An empty table is reported but not treated as fatal.
                    if (realm.where(resourceClass).count() == 0) {
                        Debug.e("content_sync_error ERROR Resource %s was not downloaded", resourceClass.getSimpleName());
                    }
                } catch (Exception e) {
                    Debug.e("content_sync_error ERROR Resource %s, exception: %s", resourceClass.getSimpleName(), e);
                }
            }

            Debug.v("Database created time: %dms", System.currentTimeMillis() - ts);

            Debug.v("Building search table");

            // For every generic and brand name of each generic drug, a DrugSearch entry is created
            // (or extended) that links to all searchable names of that drug.

            RealmResults<GenericDrug> genericDrugsResults = realm.where(GenericDrug.class).findAll();
            int genericDrugsCount = genericDrugsResults.size();
            int index = 0;
            // Example: a drug with generic name A and brand names B and C yields entries A
            // (is_generic true), B and C, each linked to [A, B, C]. If a later drug also lists B,
            // the existing B entry keeps the first drug's id and gets the later drug's name list
            // appended.
            for (GenericDrug genericDrug : genericDrugsResults) {
                index++;
                // Logs progress at the 100th, 200th and each later hundredth drug.
                if (index % 100 == 0) {
                    Debug.v("completed %d of %d", index, genericDrugsCount);
                }

                // An unmanaged list with generic names first, then brand names; the whole list is
                // attached to every entry this drug touches.
                RealmList<RealmString> searchableRealmStrings = new RealmList<>();
                searchableRealmStrings.addAll(genericDrug.realmGet$genericNames());
                searchableRealmStrings.addAll(genericDrug.realmGet$brandNames());

                for (RealmString searchableRealmString : searchableRealmStrings) {
                    // One transaction per searchable name.
                    realm.executeTransaction(r -> {
                        // Looks up by exact name, so a name shared by several drugs gets only one
                        // entry.
                        DrugSearch drugSearch = r.where(DrugSearch.class).equalTo("name", searchableRealmString.realmGet$value())
                                .findFirst();
                        if (drugSearch != null) {
                            drugSearch.realmGet$realm_strings().addAll(searchableRealmStrings);
                        } else {
                            drugSearch = new DrugSearch();
                            drugSearch.realmSet$generic_drug_id(genericDrug.realmGet$id());
                            drugSearch.realmSet$name(searchableRealmString.realmGet$value());
                            // True only when this name is one of the drug's generic names, which
                            // is the flag searchDrug filters on for an empty term.
                            drugSearch.realmSet$is_generic(genericDrug.realmGet$genericNames().contains(searchableRealmString));
                            drugSearch.realmSet$realm_strings(searchableRealmStrings);

                            r.copyToRealm(drugSearch);
                        }
                    });
                }
            }

            Debug.v("Total time: %dms", System.currentTimeMillis() - ts);
        } finally {
            // Closing in finally releases the realm even when deleteAll or the search build
            // throws; the exception still reaches the caller.
            realm.close();
        }
    }

    /**
     * Return data from the FDB JSON API and a specified type.
     *
     * @param context Context used for the network request
     * @param resourceClass Resource class annotated with its API path
     * @param <T> Resource type
     * @return Returns a List object containing database resource data, or null on failure.
     */
    @Nullable
    public static <T extends RealmModelDownloader> List<T> downloadModel(@NonNull Context context,
                                                                         @NonNull Class<T> resourceClass) {
        Debug.v("Model: %s", resourceClass);
        List<T> data = null;
        try {
            // A class without @Api makes this throw; like network and parse errors, that is caught
            // below and ends in a null result.
            String resourceName = resourceClass.getAnnotation(Api.class).path();
            String url = FDB_API_BASE_URL + resourceName;
            String content = new NetworkClient.Builder(context)
                    .setUrl(url)
                    .buildAndRunSynchronously().content;
            JsonElement jsonElement = JsonParser.parseString(content);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            // The response must be an object holding the array under the resource path, e.g.
            // {"classifications": [...]} for Classification.
            JsonArray jsonArray = jsonObject.getAsJsonArray(resourceName);
            Gson gson = new Gson();
            // TypeToken builds List<T> at runtime because T is erased; Gson then fills unmanaged
            // model objects, @Ignore fields included.
            Type listType = TypeToken.getParameterized(List.class, resourceClass).getType();
            data = gson.fromJson(jsonArray, listType);
        } catch (Exception e) {
            // Failures are logged only at verbose level and the caller gets null.
            Debug.v("Exception: %s", e);
        }
        return data;
    }
}

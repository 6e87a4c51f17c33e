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
import io.realm.com_qualadex_android_fdb_model_RouteRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

/**
 * Route of Administration - Information for each route of administration that is available
 * for a medication.
 */
@Api(path = "routes")
public class Route extends RealmObject implements RealmModelDownloader,
        com_qualadex_android_fdb_model_RouteRealmProxyInterface {

    /**
     * Primary identifier.
     */
    @PrimaryKey
    public long    id;

    /**
     * The short description of the route of administration.
     */
    public String  short_description;

    // Is the route of administration continuous?
    @Ignore public boolean is_continuous;
    // Is the route always discretionary?
    @Ignore public String  is_discretionary_route;
    // The long description for the route of administration.
    @Ignore public String  long_description;
    // The route of administration as an adverb.
    @Ignore public String  adverb;
    // The terminology code for the route of administration.
    @Ignore public String  fdb_route_id;
    // Administration text for a discretionary route.
    @Ignore public String  discretionary_route_admin_text;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        List<Route> models = FdbUtils.downloadModel(context, Route.class);

        // Save downloaded models to local database
        realm.executeTransaction(transactionRealm -> {
            transactionRealm.copyToRealm(models);
        });
    }

    public Route() {
        // Managed proxies need their Realm object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override public long realmGet$id() { return this.id; }
    @Override public String realmGet$short_description() { return this.short_description; }
    @Override public void realmSet$id(long id) { this.id = id; }
    @Override public void realmSet$short_description(String short_description) { this.short_description = short_description; }
}

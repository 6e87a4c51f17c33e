/*
 * GENERATED CODE of Realm's annotation processor (realm-annotations-processor), which does not run in
 * this build; written here by hand: the accessor pair of each stored field of fdb.model.Route.
 */
package io.realm;

public interface com_qualadex_android_fdb_model_RouteRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$short_description();
    public void realmSet$short_description(String value);
}

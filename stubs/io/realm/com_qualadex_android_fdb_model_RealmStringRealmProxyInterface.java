/*
 * GENERATED CODE of Realm's annotation processor (realm-annotations-processor), which does not run in
 * this build; written here by hand: the accessor pair of each stored field of fdb.model.RealmString.
 */
package io.realm;

public interface com_qualadex_android_fdb_model_RealmStringRealmProxyInterface {
    public String realmGet$value();
    public void realmSet$value(String value);
}

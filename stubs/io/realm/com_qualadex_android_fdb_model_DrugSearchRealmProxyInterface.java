/*
 * GENERATED CODE of Realm's annotation processor (realm-annotations-processor), which does not run in
 * this build; written here by hand: the accessor pair of each stored field of fdb.model.DrugSearch.
 */
package io.realm;

public interface com_qualadex_android_fdb_model_DrugSearchRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public boolean realmGet$is_generic();
    public void realmSet$is_generic(boolean value);
    public long realmGet$generic_drug_id();
    public void realmSet$generic_drug_id(long value);
    public RealmList<com.qualadex.android.fdb.model.RealmString> realmGet$realm_strings();
    public void realmSet$realm_strings(RealmList<com.qualadex.android.fdb.model.RealmString> value);
}

/*
 * GENERATED CODE of Realm's annotation processor (realm-annotations-processor), which does not run in
 * this build; written here by hand: the accessor pair of each stored field of fdb.model.GenericDrug.
 */
package io.realm;

public interface com_qualadex_android_fdb_model_GenericDrugRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public RealmList<com.qualadex.android.fdb.model.RealmString> realmGet$genericNames();
    public void realmSet$genericNames(RealmList<com.qualadex.android.fdb.model.RealmString> value);
    public RealmList<com.qualadex.android.fdb.model.RealmString> realmGet$brandNames();
    public void realmSet$brandNames(RealmList<com.qualadex.android.fdb.model.RealmString> value);
}

/*
 * GENERATED CODE of Realm's annotation processor (realm-annotations-processor), which does not run in
 * this build; written here by hand: the accessor pair of each stored field of fdb.model.PatientEducationMonograph.
 */
package io.realm;

public interface com_qualadex_android_fdb_model_PatientEducationMonographRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public RealmList<com.qualadex.android.fdb.model.PatientEducationMonographSection> realmGet$sections();
    public void realmSet$sections(RealmList<com.qualadex.android.fdb.model.PatientEducationMonographSection> value);
}

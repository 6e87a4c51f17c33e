/*
 * GENERATED CODE of Realm's annotation processor (realm-annotations-processor), which does not run in
 * this build; written here by hand: the accessor pair of each stored field of fdb.model.PrecautionsPregnancy.
 */
package io.realm;

public interface com_qualadex_android_fdb_model_PrecautionsPregnancyRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$narrative();
    public void realmSet$narrative(String value);
    public String realmGet$severity();
    public void realmSet$severity(String value);
    public String realmGet$severity_description();
    public void realmSet$severity_description(String value);
}

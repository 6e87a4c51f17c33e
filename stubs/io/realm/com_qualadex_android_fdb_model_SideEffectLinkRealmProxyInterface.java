/*
 * GENERATED CODE of Realm's annotation processor (realm-annotations-processor), which does not run in
 * this build; written here by hand: the accessor pair of each stored field of fdb.model.SideEffectLink.
 */
package io.realm;

public interface com_qualadex_android_fdb_model_SideEffectLinkRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$condition_description();
    public void realmSet$condition_description(String value);
    public String realmGet$frequency_of_occurrence_code_description();
    public void realmSet$frequency_of_occurrence_code_description(String value);
    public String realmGet$severity_description();
    public void realmSet$severity_description(String value);
}

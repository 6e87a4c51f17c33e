package com.qualadex.android.fdb.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_qualadex_android_fdb_model_DrugSearchRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Search table - One entry per searchable (generic or brand) name, linked to all searchable names of
 * its generic drug. Built by FdbUtils.createDatabase, not downloaded.
 */
public class DrugSearch extends RealmObject implements
        com_qualadex_android_fdb_model_DrugSearchRealmProxyInterface {

    public String  name;
    public boolean is_generic;
    public long    generic_drug_id;
    public RealmList<RealmString>  realm_strings;

    public DrugSearch() {
        // Managed proxies need their Realm object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override public boolean realmGet$is_generic() { return this.is_generic; }
    @Override public long realmGet$generic_drug_id() { return this.generic_drug_id; }
    @Override public String realmGet$name() { return this.name; }
    @Override public RealmList<RealmString> realmGet$realm_strings() { return this.realm_strings; }
    @Override public void realmSet$is_generic(boolean is_generic) { this.is_generic = is_generic; }
    @Override public void realmSet$generic_drug_id(long generic_drug_id) { this.generic_drug_id = generic_drug_id; }
    @Override public void realmSet$name(String name) { this.name = name; }
    @Override public void realmSet$realm_strings(RealmList<RealmString> realm_strings) { this.realm_strings = realm_strings; }
}

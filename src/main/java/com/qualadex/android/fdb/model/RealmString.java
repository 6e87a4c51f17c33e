package com.qualadex.android.fdb.model;

import io.realm.RealmObject;
import io.realm.com_qualadex_android_fdb_model_RealmStringRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * A string in a list of strings (a realm list holds objects only), e.g. a drug's generic or brand name.
 */
public class RealmString extends RealmObject implements
        com_qualadex_android_fdb_model_RealmStringRealmProxyInterface {

    public String  value;

    public RealmString() {
        // Managed proxies need their Realm object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override public String realmGet$value() { return this.value; }
    @Override public void realmSet$value(String value) { this.value = value; }
}

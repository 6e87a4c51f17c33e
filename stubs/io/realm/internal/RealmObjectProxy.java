/*
 * STAND-IN for Realm Java (io.realm), not the real thing (see ../Realm.java): the type of the managed
 * proxies Realm generates. The in-memory stand-in keeps plain model objects and makes no proxies.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}

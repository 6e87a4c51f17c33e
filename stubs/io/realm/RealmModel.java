/*
 * STAND-IN for Realm Java (io.realm), not the real thing (see Realm.java): the type of storable objects.
 */
package io.realm;

public interface RealmModel {
}

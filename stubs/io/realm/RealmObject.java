/*
 * STAND-IN for Realm Java (io.realm), not the real thing (see Realm.java): the superclass of the models.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {

    public RealmObject() {
    }
}

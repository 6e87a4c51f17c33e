/*
 * STAND-IN for Realm Java (io.realm), not the real thing (see Realm.java): a list field of a model.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}

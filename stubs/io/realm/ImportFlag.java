/*
 * STAND-IN for Realm Java (io.realm), not the real thing (see Realm.java): options of copyToRealm; the
 * app passes none.
 */
package io.realm;

public enum ImportFlag {
}

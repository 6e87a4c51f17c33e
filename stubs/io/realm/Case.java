/*
 * STAND-IN for Realm Java (io.realm), not the real thing (see Realm.java): case rule of string conditions.
 */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}

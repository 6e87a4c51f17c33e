/*
 * STAND-IN for Realm Java (io.realm), not the real thing (see ../Realm.java): a field that is not stored
 * (copyToRealm leaves it out).
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}

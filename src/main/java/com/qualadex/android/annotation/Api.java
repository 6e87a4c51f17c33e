package com.qualadex.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The REST resource of a model: its path under the API root and how it is synced.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Api {
    String path();

    /** Records asked for per page. */
    int limit() default 1000;

    /** Extra query parameters, e.g. "all=true". */
    String params() default "";

    /** Whether only the records changed since the last sync are asked for. */
    boolean deltas() default true;
}

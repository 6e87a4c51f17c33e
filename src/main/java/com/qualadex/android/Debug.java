/*
 * Writes every line under one tag, prefixed with the simple class name and method of the code that
 * called v, w or e.
 */
package com.qualadex.android;

import android.util.Log;

/**
 * Logging: v(), v(Object), v(String format, Object... args); the tag is the calling class and method.
 */
public final class Debug {
    private static final String TAG = "Qualadex";

    private Debug() {
    }

    public static void v(Object... args) {
        log(Log.VERBOSE, args);
    }

    public static void w(Object... args) {
        log(Log.WARN, args);
    }

    public static void e(Object... args) {
        log(Log.ERROR, args);
    }

    private static void log(int priority, Object... args) {
        // Index 2 skips log itself and the v, w or e wrapper, so the frame is their caller;
        // calling log from any other depth would name the wrong method.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String where = caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1) + "." + caller.getMethodName();
        String message;
        if (args == null || args.length == 0) {
            message = "";
        } else if (args.length > 1 && args[0] instanceof String) {
            Object[] rest = new Object[args.length - 1];
            System.arraycopy(args, 1, rest, 0, rest.length);
            message = String.format((String) args[0], rest);
        } else {
            message = String.valueOf(args[0]);
        }
        // A lone Throwable logs its full stack trace rather than its toString.
        if (args != null && args.length == 1 && args[0] instanceof Throwable) {
            message = Log.getStackTraceString((Throwable) args[0]);
        }
        Log.println(priority, TAG, where + " " + message);
    }
}

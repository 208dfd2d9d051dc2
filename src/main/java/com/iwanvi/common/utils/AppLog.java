/*
 * Thin static wrappers over android.util.Log at info and debug level.
 */
package com.iwanvi.common.utils;

import android.util.Log;

/**
 * Log output of the app.
 */
public class AppLog {

    /**
     * Same output as info.
     */
    public static void log(String tag, String msg) {
        // String.valueOf logs a null message as the text null.
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * The tag may be a string or an object, whose class name is then used.
     */
    public static void d(Object tag, String msg) {
        // A String is used as the tag, null becomes AppLog, and any other object gives its simple
        // class name, so passing an activity logs under its class name.
        String tagText = tag instanceof String ? (String) tag
                : tag == null ? "AppLog" : tag.getClass().getSimpleName();
        Log.d(tagText, String.valueOf(msg));
    }
}

/*
 * Singleton around one private SharedPreferences file, bound to the application context at first
 * use so any code can read and write settings.
 */
package com.iwanvi.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.iwanvi.common.CommonApp;

/**
 * The app's shared preferences, reached without a context.
 */
public class PrefsHelper {
    private static final String PREFS_NAME = "common_prefs";
    private static PrefsHelper instance;
    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PrefsHelper getInstance() {
        if (instance == null) {
            instance = new PrefsHelper(CommonApp.getAppContext());
        }
        return instance;
    }

    /**
     * Returns "" when the key is missing.
     */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    /**
     * The caller picks the fallback here, whereas getBoolean always falls back to false.
     */
    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}

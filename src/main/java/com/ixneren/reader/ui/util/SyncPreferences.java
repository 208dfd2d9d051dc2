/*
 * Wraps one private SharedPreferences file in a lazily created singleton. Each call looks the file
 * up again through the application context, and every write uses apply(), so it returns before the
 * value reaches disk while later reads in the process already see it.
 */
package com.ixneren.reader.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixneren.readerapi.beans.Account;

/**
 * Preferences of the account and sync state.
 */
public class SyncPreferences {

    private static final String PREFS_NAME = "sync_preferences";
    private static final String KEY_UID = "saved_uid";
    private static final String KEY_ACCOUNT = "saved_account";

    private static SyncPreferences instance;

    public static synchronized SyncPreferences getInstance() {
        if (instance == null) {
            instance = new SyncPreferences();
        }
        return instance;
    }

    /**
     * Looked up on each call rather than held, so constructing the singleton needs no context. The
     * platform hands back the same object for the same file name.
     */
    private SharedPreferences prefs() {
        return GlobalApp.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 0 when no uid was saved.
     */
    public int getSavedUid() {
        return prefs().getInt(KEY_UID, 0);
    }

    public void saveUid(int uid) {
        prefs().edit().putInt(KEY_UID, uid).apply();
    }

    /**
     * The account kept as JSON by older versions, or null.
     */
    public Account getSavedAccount() {
        String json = prefs().getString(KEY_ACCOUNT, null);
        // A missing key gives null without any parsing; otherwise Account.instance parses the
        // stored JSON.
        return json == null ? null : Account.instance(json);
    }

    /** When the shelf last asked the server for new chapters (ms); 0 before the first time. */
    public long getLastSyncTime() {
        return prefs().getLong("last_sync_time", 0L);
    }

    public void setLastSyncTime(long time) {
        prefs().edit().putLong("last_sync_time", time).apply();
    }

    /** Minutes between the shelf's timed syncs. */
    public int getSyncIntervalMinutes() {
        // Gives 30 when no interval was ever saved; nothing in this class writes it.
        return prefs().getInt("sync_interval_minutes", 30);
    }

    /**
     * Generic access to the same file. The keys belong to the caller, so they must not clash with
     * the fixed keys used above.
     */
    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}

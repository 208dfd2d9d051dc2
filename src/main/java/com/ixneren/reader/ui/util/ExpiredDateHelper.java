/*
 * Keeps the latest save time in SyncPreferences: recordSaveTime stores the current time only when
 * the stored value is earlier, and the default of -1 makes the first call always store it.
 */
package com.ixneren.reader.ui.util;

import android.content.Context;

public final class ExpiredDateHelper {

    /**
     * 已保存的时间早于当前时间时，保存当前时间
     *
     * @param context
     */
    public static void recordSaveTime(Context context) {

        if (com.ixneren.reader.ui.util.SyncPreferences.getInstance().getLong("ExpiredDateUtil_save_time", -1L) < System.currentTimeMillis()) {
            com.ixneren.reader.ui.util.SyncPreferences.getInstance().putLong("ExpiredDateUtil_save_time", System.currentTimeMillis());
        }
    }
}

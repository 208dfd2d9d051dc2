/*
 * Static helpers that turn a page record into one log line.
 */
package com.iwanvi.common.report;

import com.iwanvi.common.utils.AppLog;

import java.util.Arrays;

/**
 * Page analytics. The analytics service is not part of this app, so records are only logged.
 */
public class ReportTracker {
    private static final String TAG = "ReportTracker";

    /**
     * Records page {@code pft}, position {@code pfp} and any extra values.
     */
    public static void report(String pft, String pfp, String... extras) {
        String msg = "pft=" + pft + ", pfp=" + pfp;
        // Extras are left out when none are passed; report("home", "banner", "a", "b") logs
        // pft=home, pfp=banner, extras=[a, b].
        if (extras != null && extras.length > 0) {
            msg += ", extras=" + Arrays.toString(extras);
        }
        AppLog.info(TAG, msg);
    }

    public static void reportLog(LogItem item) {
        // String.valueOf logs a null item as null instead of throwing.
        AppLog.info(TAG, String.valueOf(item));
    }
}

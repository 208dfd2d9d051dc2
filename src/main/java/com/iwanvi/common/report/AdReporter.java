/*
 * Builds a reporter bound to one screen and writes each ad report as one log line naming the ad
 * type and that screen.
 */
package com.iwanvi.common.report;

import android.app.Activity;

import com.iwanvi.common.utils.AppLog;

/**
 * Ad display/click reports. Only logged; the ad statistics service is not part of this app.
 */
public class AdReporter {
    private static final String TAG = "AdReporter";
    private final String source;

    private AdReporter(Activity activity) {
        // Taken once, at construction; a null activity gives an empty source.
        source = activity == null ? "" : activity.getClass().getSimpleName();
    }

    public static AdReporter with(Activity activity) {
        return new AdReporter(activity);
    }

    public void report(String type) {
        AppLog.info(TAG, "ad type=" + type + ", from=" + source);
    }
}

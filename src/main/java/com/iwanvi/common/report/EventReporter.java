/*
 * Shared singleton that writes each event id as one log line.
 */
package com.iwanvi.common.report;

import android.content.Context;

import com.iwanvi.common.utils.AppLog;

/**
 * Event counters (by event id). Only logged; the counting service is not part of this app.
 */
public class EventReporter {
    private static final String TAG = "EventReporter";
    private static EventReporter instance;

    private EventReporter() {
    }

    /**
     * Synchronized so concurrent first calls still create just one instance.
     */
    public static synchronized EventReporter getInstance(Context context) {
        if (instance == null) {
            instance = new EventReporter();
        }
        return instance;
    }

    /**
     * No counting or deduplication: each call writes exactly one line.
     */
    public void report(String eventId) {
        AppLog.info(TAG, "event=" + eventId);
    }
}

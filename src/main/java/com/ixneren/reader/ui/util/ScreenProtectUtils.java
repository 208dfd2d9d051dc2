/*
 * Keeps an activity's screen awake for the configured time: each call sets FLAG_KEEP_SCREEN_ON and
 * schedules one main-thread task to clear it after the delay. Before that it cancels the task left
 * by the previous call, so only the latest call's timer is live.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

/**
 * Keeps the reader's screen on for the time set in ReaderPrefs (screen timeout), counted from the
 * last call; always for Integer.MAX_VALUE.
 */
public class ScreenProtectUtils {

    private static Handler handler;
    private static Runnable release;

    public static void applyScreenProtect(Context context) {
        // Any non-activity context is ignored, because the flag belongs to a window.
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        if (release != null) {
            handler.removeCallbacks(release);
            release = null;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        int time = ReaderPrefs.getScreenProtectTime();
        // Integer.MAX_VALUE schedules nothing, so the flag stays until the window goes away or
        // something else clears it.
        if (time != Integer.MAX_VALUE) {
            handler = new Handler(Looper.getMainLooper());
            release = new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            };
            handler.postDelayed(release, time);
        }
    }
}

/*
 * Shows a short toast with the application context, posting to the main thread when called from
 * another thread.
 */
package com.iwanvi.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.iwanvi.common.CommonApp;

/**
 * Short toasts from any thread.
 */
public class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(final String msg) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // On the main thread the toast is shown at once; elsewhere it is posted, since toasts need
        // a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(CommonApp.getAppContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CommonApp.getAppContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

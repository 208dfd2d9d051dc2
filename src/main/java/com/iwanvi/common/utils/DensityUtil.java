/*
 * Stateless helpers that read the display metrics of a context or of the system, plus a
 * connectivity check.
 */
package com.iwanvi.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Pair;

/**
 * Screen size, dp/px conversion and a network check.
 */
public class DensityUtil {

    public static float dpToPx(Context context, float dp) {
        // Example: density 3.0 turns 16 dp into 48 px; the result is a float for the caller to
        // round.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float getScaledDensity(Context context) {
        // scaledDensity also reflects the user's font size setting, so it suits sp text sizes.
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Screen width (first) and height (second) in pixels.
     */
    public static Pair<Integer, Integer> getScreenSize() {
        // Uses the system resources, so no context is needed.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return new Pair<>(dm.widthPixels, dm.heightPixels);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // The identifier is 0 when the platform has no such dimension, which gives a height of 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no connectivity service, no active network, or an active network
        // that is not connected.
        return info != null && info.isConnected();
    }
}

package com.ixneren.reader.ui.widget;

import android.content.Context;

import com.iwanvi.common.utils.DensityUtil;

/**
 * The slot of a native ad in the reader's panels. The app's ad service serves no native ads, so
 * the slot stays off.
 */
public class ScreenAdView {

    public static class ScreenAdUtils {

        private static final float NATIVE_AD_HEIGHT_DP = 60f;

        public static boolean isNativeAdEnabled(Context context) {
            return false;
        }

        public static int getNativeAdHeight(Context context) {
            return (int) DensityUtil.dpToPx(context, NATIVE_AD_HEIGHT_DP);
        }
    }
}

/*
 * Wraps Bitmap scaling with filtering on, which smooths the result when the size changes.
 */
package com.iwanvi.common.utils;

import android.graphics.Bitmap;

public class ScaleUtils {

    /**
     * Returns a copy of {@code bitmap} scaled to width x height pixels.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

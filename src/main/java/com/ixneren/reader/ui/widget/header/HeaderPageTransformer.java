/*
 * Shrinks and fades header pages by distance from center: position 0 gives 1, ±0.5 gives 0.9, ±1
 * or beyond stays at MIN. Only the height is scaled.
 */
package com.ixneren.reader.ui.widget.header;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The header's pages: the middle one full size, the ones beside it smaller and fainter.
 */
public class HeaderPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN = 0.8f;

    @Override
    public void transformPage(View page, float position) {
        float scale = Math.max(MIN, 1 - Math.abs(position) * (1 - MIN));
        page.setScaleY(scale);
        page.setAlpha(scale);
    }
}

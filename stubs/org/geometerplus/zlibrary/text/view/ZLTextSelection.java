package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.util.ZLColor;

/**
 * Stand-in for the reader engine's (FBReader, org.geometerplus) text selection: only what the app
 * calls.
 */
public class ZLTextSelection {

    public String id;
    private ZLColor styleColor;
    private ZLTextRegion.Soul mostLeftSoul;
    private ZLTextRegion.Soul mostRightSoul;

    public ZLColor getStyleColor() {
        return styleColor;
    }

    public ZLTextRegion.Soul getMostLeftSoul() {
        return mostLeftSoul;
    }

    public ZLTextRegion.Soul getMostRightSoul() {
        return mostRightSoul;
    }
}

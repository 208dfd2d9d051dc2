package org.geometerplus.zlibrary.core.util;

/**
 * Stand-in for the reader engine's (FBReader, org.geometerplus) colour: only what the app calls.
 */
public class ZLColor {

    private final int value;

    public ZLColor(int value) {
        this.value = value;
    }

    /**
     * This stub returns the int exactly as given, alpha included; the engine's ZLColor keeps only
     * red, green and blue.
     */
    public int getIntValue() {
        return value;
    }
}

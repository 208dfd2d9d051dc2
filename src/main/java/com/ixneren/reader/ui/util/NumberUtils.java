/*
 * Lenient string-to-int parsing that returns a fallback value instead of throwing.
 */
package com.ixneren.reader.ui.util;

import android.text.TextUtils;

/**
 * Turns the server's number strings into ints.
 */
public class NumberUtils {

    /**
     * A whole number, or 0 when the text is empty or not a number.
     */
    public static int parseNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            // Surrounding spaces are trimmed first, so " 12 " gives 12; a value beyond int range
            // gives 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A version such as "5.8.5" as one number (585), or -1 when it is empty or not a version.
     */
    public static int parseVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return -1;
        }
        try {
            // Dots are only removed: "5.8.5" gives 585 but "5.10.0" gives 5100, so results compare
            // properly only when every part has the same number of digits.
            return Integer.parseInt(version.trim().replace(".", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

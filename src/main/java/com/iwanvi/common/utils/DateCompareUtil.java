/*
 * Compares two date strings by parsing both with one pattern.
 */
package com.iwanvi.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateCompareUtil {

    /**
     * True when date {@code a} is strictly before date {@code b}, both in {@code pattern}.
     * Unparseable input gives false.
     */
    public static boolean isBefore(String a, String b, String pattern) {
        // A new SimpleDateFormat per call because that class is not thread-safe; equal dates give
        // false.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            return format.parse(a).before(format.parse(b));
        } catch (ParseException e) {
            return false;
        }
    }
}

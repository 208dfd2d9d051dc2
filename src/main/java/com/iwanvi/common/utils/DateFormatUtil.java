/*
 * Formats a date by pattern in the default locale; a fresh formatter per call avoids sharing a
 * non-thread-safe SimpleDateFormat.
 */
package com.iwanvi.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}

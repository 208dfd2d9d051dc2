/*
 * Builds one debug line from several parts and hands it to AppLog under the given tag; a null
 * array logs an empty line.
 */
package com.ixneren.readerapi.network;

import com.iwanvi.common.utils.AppLog;

/**
 * Network log: the parts are joined with a space.
 */
public class LogUtil {

    public static void log(String tag, String... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                // Spaces go only between parts, so ("GET", "url") gives "GET url" with no leading
                // space.
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        AppLog.debug(tag, sb.toString());
    }
}

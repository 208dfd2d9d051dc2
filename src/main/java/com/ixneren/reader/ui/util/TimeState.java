/*
 * Holds a timestamp in a static field that starts at 0 and is changed only by setTimestamp.
 */
package com.ixneren.reader.ui.util;

public class TimeState {
    //时间戳
    private static long timestamp = 0;

    private static boolean enabled = false;

    public static void setTimestamp(long mTimestamp){
        timestamp = mTimestamp;
    }
}

package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's status codes (see SHARE_MEDIA).
 */
public class StatusCode {
    /** The share was sent. */
    public static final int ST_CODE_SUCCESSED = 200;
    /** The share was cancelled: no platform was chosen, or its app is not on the device. */
    public static final int ST_CODE_ERROR_CANCEL = 40000;
}

/*
 * Gson fills the fields by name from the reply's data object; AppUpdateManager compares
 * versionCode with the installed one.
 */
package com.iwanvi.common.update;

/**
 * The newest version of the app as the server tells it (Gson bean).
 */
public class AppUpdateInfo {
    /**
     * Stays 0 when the reply omits it.
     */
    private int versionCode;
    private String versionName;
    private String desc;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }
}

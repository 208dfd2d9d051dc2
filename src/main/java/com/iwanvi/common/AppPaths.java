/*
 * Works out the app's storage root once, when the class is first loaded, and builds the account
 * directory from it.
 */
package com.iwanvi.common;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files. The root is the app's private files dir ("reader" under it),
 * unless the system property reader.data.dir names another directory.
 */
public class AppPaths {
    /**
     * Resolved during class initialization, so unless the property is set, the first use of
     * AppPaths or GlobalConfig.ROOT_PATH must come after CommonApp's constructor has run;
     * otherwise class loading fails with the exception below.
     */
    public static final String ROOT_DIR = resolveRootDir();
    public static final String ACCOUNT_DIR = ROOT_DIR + File.separator + "account";

    private static String resolveRootDir() {
        String dir = System.getProperty("reader.data.dir");
        if (dir != null && dir.length() > 0) {
            return dir;
        }
        Context context = CommonApp.getAppContext();
        if (context == null) {
            throw new IllegalStateException("AppPaths used before the application was created");
        }
        return new File(context.getFilesDir(), "reader").getAbsolutePath();
    }
}

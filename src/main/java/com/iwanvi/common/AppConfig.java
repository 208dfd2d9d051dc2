package com.iwanvi.common;

import android.os.Environment;

import java.io.File;

/**
 * Shared configuration constants.
 */
public class AppConfig {
    /**
     * Directory for the JSON data files the app keeps on external storage.
     */
    public static final String DATA_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "singlebook" + File.separator + "data";
}

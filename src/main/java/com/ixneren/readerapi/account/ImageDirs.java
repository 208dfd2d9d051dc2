/*
 * Creates the image folder under the app's root directory when missing.
 */
package com.ixneren.readerapi.account;

import com.iwanvi.common.AppPaths;

import java.io.File;

public class ImageDirs {
    public final static String IMAGE_DIR = AppPaths.ROOT_DIR + "/img";

    public static boolean ensureImageDir() {
        File file = new File(IMAGE_DIR);
        if (!file.exists()) {
            // Returns the result of mkdirs, false when the folder could not be made.
            return file.mkdirs();
        }
        return true;
    }
}

/*
 * Loads an asset file into one string by copying its stream through a 4 KB buffer into memory.
 */
package com.iwanvi.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    /**
     * Reads an asset file as UTF-8 text. Returns null when it cannot be read.
     */
    public static String readText(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 at end of stream; each pass copies only the len bytes actually read.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            // Closed in finally so the stream is released on success and failure alike; a failing
            // close is ignored so it cannot replace the result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

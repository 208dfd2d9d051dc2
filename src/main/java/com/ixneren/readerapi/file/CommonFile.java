/*
 * Reads or writes a whole file at once: a write reports failure by returning false, while a read
 * throws ErrorMsgException, so callers handle the two differently.
 */
package com.ixneren.readerapi.file;

import com.iwanvi.common.network.ErrorMsgException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-file reads and writes.
 */
public class CommonFile {

    /** Writes the bytes to the file, making its folder; false when it cannot be written. */
    public static boolean writeFile(String path, byte[] data) {
        File file = new File(path);
        File dir = file.getParentFile();
        // Makes missing parent folders; a bare file name has no parent and is written relative to
        // the working folder.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String readFile(String path, String charset) throws ErrorMsgException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decodes the whole file in one step; an unknown charset name raises
            // UnsupportedEncodingException, an IOException, so it too becomes the message that
            // names the path.
            return new String(out.toByteArray(), charset);
        } catch (IOException e) {
            throw new ErrorMsgException("读取文件失败: " + path);
        }
    }
}

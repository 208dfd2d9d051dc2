/*
 * Small file helpers: writing a byte array to a path, reading a whole file as text, and checking
 * whether a path exists. writeBytes reports failure by returning false, while readFile turns every
 * failure into an ErrorMsgException whose message names the path.
 */
package com.ixneren.readerapi.utils;

import com.iwanvi.common.network.ErrorMsgException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Writes the bytes to path, creating the parent directories. Returns false when the write
     * fails.
     */
    public static boolean writeBytes(String path, byte[] data) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Parent directories are made first because FileOutputStream does not create them. A bare
        // file name has no parent and is written relative to the working directory.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // Opening the stream truncates an existing file, so a failed write can leave the file
            // empty or partial. A null data array throws NullPointerException, which is not caught
            // here.
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // A failure while closing is only logged and does not change a result already
            // returned.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The whole file as text. A missing or unreadable file throws ErrorMsgException.
     */
    public static String readFile(String path, String charset) throws ErrorMsgException {
        File file = new File(path);
        // isFile is false for directories as well as for missing paths, so both give this same
        // error.
        if (!file.isFile()) {
            throw new ErrorMsgException("文件不存在: " + path);
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so it also ends up as ErrorMsgException.
            return new String(bos.toByteArray(), charset);
        } catch (IOException e) {
            throw new ErrorMsgException("读取文件失败: " + path);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean exists(String path) {
        // A null path counts as not existing instead of throwing.
        return path != null && new File(path).exists();
    }
}

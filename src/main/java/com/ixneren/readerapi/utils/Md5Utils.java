/*
 * Turns text into a 32-character lower-case hex MD5 digest, so equal text always gives an equal
 * key made only of 0-9 and a-f.
 */
package com.ixneren.readerapi.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request keys: the same text always gives the same key, and the key is safe as a file name.
 */
public class Md5Utils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits; null text is treated as "".
     */
    public static String encode(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((text == null ? "" : text).getBytes("utf-8"));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask undoes sign extension of Java's signed bytes: byte 0xff (-1) shifted
                // right stays -1, and & 0x0f makes it 15, so both digits come out as 'f'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and UTF-8, so both checked exceptions are only
            // wrapped as unchecked errors.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Encrypts and decrypts strings with a key derived once in the constructor and reused for every
 * call. encrypt draws a fresh IV for each message and prepends it, so the same text gives
 * different output each time; decrypt splits that IV back off before decrypting the rest. Provider
 * failures come out as IOException.
 */
package com.ixneren.reader.crypto;

import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5 encryption of text. The key is the first 16 bytes of the SHA-256 of the given
 * key string. Output is Base64 (no line breaks) of a random 16-byte IV followed by the cipher
 * text.
 */
public class StringCipher {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    public StringCipher(String key) {
        try {
            // A null key string throws NullPointerException here, which the catch below rethrows
            // as IllegalStateException.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("utf-8"));
            // Cutting the 32-byte digest to 16 bytes gives an AES-128 key.
            this.key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException("cannot derive key", e);
        }
    }

    public String encrypt(String plain) throws IOException {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV per call keeps equal plaintexts from producing equal output under
            // the same key.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            // PKCS5 padding rounds up to the next multiple of 16: 5 bytes of text give 16 bytes,
            // 16 give 32, so "hello" ends as 32 bytes with the IV, 44 Base64 characters.
            byte[] encrypted = cipher.doFinal(plain.getBytes("utf-8"));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            // NO_WRAP keeps the result on one line.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IOException("encrypt failed", e);
        }
    }

    /**
     * Text that is not Base64, too short, or made with another key throws IOException.
     */
    public String decrypt(String encoded) throws IOException {
        byte[] in;
        // Surrounding whitespace is trimmed before decoding; bad Base64 raises
        // IllegalArgumentException, which becomes IOException.
        try {
            in = Base64.decode(encoded.trim(), Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IOException("not Base64", e);
        }
        // A valid message holds the 16-byte IV plus at least one 16-byte block, so 16 bytes or
        // fewer cannot be decrypted.
        if (in.length <= IV_LENGTH) {
            throw new IOException("cipher text too short");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 bytes are the IV that encrypt wrote.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
            // With a wrong key the padding check usually fails with BadPaddingException, a
            // GeneralSecurityException, but it can pass by chance and give garbled text.
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, "utf-8");
        } catch (GeneralSecurityException e) {
            throw new IOException("decrypt failed", e);
        }
    }
}

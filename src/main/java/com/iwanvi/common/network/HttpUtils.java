/*
 * Both calls go through execute, which opens an HttpURLConnection with a 15 s connect timeout and
 * a 20 s read timeout and writes the optional form body. It then requires status 200 and reads the
 * whole reply as UTF-8. The connection is disconnected on every path, including failures.
 */
package com.iwanvi.common.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls returning the body as UTF-8 text.
 */
public class HttpUtils {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 20000;

    /**
     * GET; any status other than 200 throws IOException.
     */
    public static String get(String url) throws IOException {
        return execute(url, "GET", null);
    }

    /**
     * POST of an application/x-www-form-urlencoded body.
     */
    public static String post(String url, String formBody) throws IOException {
        return execute(url, "POST", formBody);
    }

    private static String execute(String url, String method, String formBody) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Accept-Charset", "utf-8");
            if (formBody != null) {
                // Encoded once so the length given to setFixedLengthStreamingMode matches the
                // bytes written; for non-ASCII text this differs from formBody.length(), for
                // example a 2-character CJK string is 6 bytes.
                byte[] body = formBody.getBytes("utf-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            // Any status other than 200, even 201 or 204, throws before the body is read, and an
            // error body is never read.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // Reads to the end of the stream in 4 KB chunks and decodes only at the end, so
                // multi-byte characters split across chunks stay intact; the whole reply is held
                // in memory.
                while ((n = in.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
                return new String(bos.toByteArray(), "utf-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs after the streams are closed, and also when a write or the status check throws.
            conn.disconnect();
        }
    }
}

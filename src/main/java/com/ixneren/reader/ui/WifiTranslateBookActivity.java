/*
 * Runs a minimal HTTP server, one connection at a time, for as long as the screen lives. onCreate
 * opens a socket on a free port and shows the address, a background thread loops in serve, and
 * onDestroy closes the socket, which ends that loop. handle parses the request line and headers by
 * hand and, for an upload, reads exactly Content-Length body bytes and passes them to receive.
 * Every answered request gets a 200 reply. receive writes the file and then imports it on the UI
 * thread.
 */
package com.ixneren.reader.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Collections;

/**
 * Wi-Fi transfer: while the screen is open, a small web server on the phone takes TXT files
 * uploaded from a browser on the same network (GET / gives the upload page, POST /upload?name=
 * takes the file's bytes), keeps them in the book folder and puts them on the shelf.
 */
public class WifiTranslateBookActivity extends Activity {

    /**
     * The page's button posts the chosen file's raw bytes rather than a form, with the file name
     * URL-encoded in the query, so handle can store the body exactly as it arrives.
     */
    private static final String PAGE = "<html><head><meta charset=\"utf-8\"><title>WiFi传书</title></head><body>"
            + "<input type=\"file\" id=\"f\" accept=\".txt\"> <button onclick=\"var f=document.getElementById('f').files[0];"
            + "var x=new XMLHttpRequest();x.open('POST','/upload?name='+encodeURIComponent(f.name));"
            + "x.onload=function(){alert(x.responseText)};x.send(f);\">上传</button></body></html>";

    private ServerSocket serverSocket;
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wifi_translate_book);
        statusView = (TextView) findViewById(R.id.wifi_status);
        TextView addressView = (TextView) findViewById(R.id.wifi_address);
        try {
            // Port 0 lets the system choose any free port; the chosen port is shown with the
            // address so the browser knows where to connect.
            serverSocket = new ServerSocket(0);
        } catch (IOException e) {
            addressView.setText(R.string.shelf_wifi_failed);
            // Without a socket no server thread starts, and onDestroy skips the close.
            return;
        }
        addressView.setText(getString(R.string.shelf_wifi_address, localAddress(), serverSocket.getLocalPort()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "WifiTranslateBook").start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first non-loopback IPv4 address found while walking every interface in
     * enumeration order. When none is found or the listing fails, it falls back to the loopback
     * text.
     */
    private static String localAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }

    private void serve() {
        // accept blocks until a connection arrives; closing the socket in onDestroy makes it
        // throw, and isClosed then ends the loop.
        while (!serverSocket.isClosed()) {
            // try-with-resources closes each connection after its reply, which matches the
            // Connection: close header sent back.
            try (Socket socket = serverSocket.accept()) {
                handle(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
                // closed, or a broken upload: the next one is taken
            }
        }
    }

    private void handle(InputStream in, OutputStream out) throws IOException {
        String requestLine = readLine(in);
        int length = 0;
        String line;
        // Headers are read up to the first empty line. Only Content-Length is kept, matched
        // without regard to case, and the length stays 0 when the header is absent.
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            if (line.toLowerCase().startsWith("content-length:")) {
                // 15 is the length of "content-length:"; trim drops the space after the colon.
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        String reply = PAGE;
        // Every other request, including a GET for any path, gets the upload page.
        if (parts.length > 1 && "POST".equals(parts[0]) && parts[1].startsWith("/upload?name=")) {
            // The 13 characters of "/upload?name=" are cut off and the rest is decoded.
            // File.getName keeps only the last path segment, so "a/b.txt" is stored as "b.txt".
            String name = new File(URLDecoder.decode(parts[1].substring(13), "UTF-8")).getName();
            byte[] body = new byte[length];
            int read = 0;
            // A read can return fewer bytes than asked for, so this loops until the whole body is
            // in. A stream that ends early throws, and that request gets no reply.
            while (read < length) {
                int n = in.read(body, read, length - read);
                if (n < 0) {
                    throw new IOException("upload ended early");
                }
                read += n;
            }
            reply = receive(name, body);
        }
        byte[] bytes = reply.getBytes("UTF-8");
        // Content-Length counts the UTF-8 bytes of the reply, not its characters, because the page
        // holds non-ASCII text.
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(bytes);
        out.flush();
    }

    /** Keeps the file and puts it on the shelf; the reply text. */
    private String receive(String name, byte[] body) throws IOException {
        File dir = ImportLocalBookActivity.getBooksDir();
        dir.mkdirs();
        // A name without a .txt ending, in any case, gets one added: "notes" becomes "notes.txt"
        // and "A.TXT" stays as it is. A file with the same name in the folder is overwritten.
        final File file = new File(dir, name.toLowerCase().endsWith(".txt") ? name : name + ".txt");
        try (OutputStream fileOut = new FileOutputStream(file)) {
            fileOut.write(body);
        }
        final String text = getString(R.string.shelf_wifi_received, file.getName());
        // receive runs on the server thread, so the import and the status update are posted to the
        // UI thread, and the reply is returned without waiting for them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImportLocalBookActivity.importFile(file);
                statusView.setText(text);
            }
        });
        return text;
    }

    /**
     * Collects bytes up to a line feed, drops carriage returns and decodes the result as UTF-8. It
     * returns null only when the stream ends before any byte, so an empty line returns "" and
     * marks the end of the headers.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c < 0 && line.size() == 0 ? null : line.toString("UTF-8");
    }
}

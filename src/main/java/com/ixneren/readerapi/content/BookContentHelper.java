/*
 * Stores and loads book text in the app's internal files: every chapter and the volume list is one
 * whole file under the book's folder, written to a temporary file and then renamed into place.
 * Reads return null instead of throwing, both when a file is absent and when reading fails, while
 * writes throw IOException. BookApi saves each fetched chapter here and Chapter.hasDownload asks
 * here whether a chapter is kept.
 */
package com.ixneren.readerapi.content;

import com.iwanvi.common.CommonApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

/**
 * The books' texts kept on the device: one folder per book under the app's files ("books/<id>"),
 * one file per chapter ("<chapterId>.txt", UTF-8), and the book's volume list.
 */
public class BookContentHelper {

    /**
     * Builds the path only and creates nothing; bookId "123" gives <filesDir>/books/123.
     */
    public static File getBookDir(String bookId) {
        return new File(new File(CommonApp.getAppContext().getFilesDir(), "books"), bookId);
    }

    /** True when any of the book's text is kept; for a local TXT book (its id is the file's path), when its file is there. */
    public static boolean exists(String bookId) {
        // An absolute id is taken as a local TXT file's path and only checked for being a file;
        // nothing under books/ is looked at.
        if (new File(bookId).isAbsolute()) {
            return new File(bookId).isFile();
        }
        // list() returns null when the folder is missing; only names ending in .txt count, so a
        // folder holding only volumes.json or a leftover .txt.tmp gives false.
        String[] files = getBookDir(bookId).list();
        if (files != null) {
            for (String name : files) {
                if (name.endsWith(".txt")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasChapter(String bookId, String chapterId) {
        return chapterFile(bookId, chapterId).isFile();
    }

    public static void saveChapter(String bookId, String chapterId, byte[] content) throws IOException {
        write(chapterFile(bookId, chapterId), content);
    }

    /** null when the chapter is not kept. */
    public static byte[] readChapter(String bookId, String chapterId) {
        return read(chapterFile(bookId, chapterId));
    }

    /** A local TXT book's text (its id is the file's path); null when the file is not there. */
    public static byte[] readLocalBook(String path) {
        return read(new File(path));
    }

    public static void saveVolumes(String bookId, byte[] json) throws IOException {
        write(new File(getBookDir(bookId), "volumes.json"), json);
    }

    /** null when no volume list is kept. */
    public static byte[] readVolumes(String bookId) {
        return read(new File(getBookDir(bookId), "volumes.json"));
    }

    private static File chapterFile(String bookId, String chapterId) {
        return new File(getBookDir(bookId), chapterId + ".txt");
    }

    private static void write(File file, byte[] bytes) throws IOException {
        // Creates the book's folder on the first save; if it still does not exist, opening the
        // stream throws.
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }

    private static byte[] read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
                return bytes.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

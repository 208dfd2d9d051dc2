/*
 * Static helpers for one folder of help-centre pictures. openPicker starts either the camera
 * screen or the import dialog; scaleBitmap and saveBitmap resize a picture and write it as JPEG,
 * and newPicturePath gives a free name in the folder. getPictures lists the folder sorted by name,
 * which matches creation order for the equal-length millisecond names newPicturePath makes;
 * deletePicture removes one file.
 */
package com.ixneren.reader.picture;

import android.graphics.Bitmap;

import com.ixneren.reader.ui.ScreenLauncher;
import com.ixneren.reader.ui.HelpCenterActivity;
import com.ixneren.reader.ui.OperPictureActivity;
import com.ixneren.reader.ui.dialog.ImportPicDialog;
import com.ixneren.readerapi.account.ImageDirs;
import com.iwanvi.common.utils.ScaleUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The help centre's pictures: picking one (camera or album), scaling, saving and deleting them.
 * The pictures are the files of one folder, oldest first.
 */
public class PicturePicker {

    private static final String PICTURE_DIR = ImageDirs.IMAGE_DIR + "/help";

    /**
     * Offers camera or album (ImportPicDialog); takePhoto goes straight to the camera.
     */
    public static void openPicker(HelpCenterActivity activity, boolean takePhoto) {
        if (takePhoto) {
            ScreenLauncher.startActivity(activity, OperPictureActivity.getTakePhotoIntent(activity));
        } else {
            ImportPicDialog.newInstance().show(activity);
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
        // The casts drop fractions: a width of 120.9 becomes 120.
        return ScaleUtils.scaleBitmap(bitmap, (int) width, (int) height);
    }

    /**
     * Writes the bitmap as JPEG to a file path or a "file://" address.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        // Strips the scheme so a file address string works as a plain path.
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File file = new File(path);
        // The mkdirs result is not checked; if the folder cannot be made, opening the stream
        // fails, the error is logged and nothing is written.
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed even when writing failed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void deletePicture(String path) {
        // The delete result is ignored, so a missing file passes silently.
        new File(path).delete();
    }

    /** The saved pictures' paths, oldest first. */
    public static List<String> getPictures() {
        List<String> paths = new ArrayList<>();
        // list() gives null when the folder does not exist yet or cannot be read, and then an
        // empty list comes back.
        String[] names = new File(PICTURE_DIR).list();
        if (names != null) {
            // Sorted by name, not by file time: "1000.jpg" comes before "1001.jpg".
            Arrays.sort(names);
            for (String name : names) {
                paths.add(PICTURE_DIR + "/" + name);
            }
        }
        return paths;
    }

    /** A path for the next picture, named by the time so that names sort oldest first. */
    public static String newPicturePath() {
        long stamp = System.currentTimeMillis();
        // Moves the stamp on by one while a file of that name exists, so two pictures in the same
        // millisecond get distinct names in order; only saved files are checked, so two calls with
        // no save between them return the same path.
        while (new File(PICTURE_DIR, stamp + ".jpg").exists()) {
            stamp++;
        }
        return PICTURE_DIR + "/" + stamp + ".jpg";
    }
}

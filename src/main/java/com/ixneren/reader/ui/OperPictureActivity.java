/*
 * Starts either the camera or the photo picker at once, turns the returned picture into a Bitmap,
 * saves it to a new PicturePicker path and finishes in every case. The choice comes from a boolean
 * extra set by the two intent factories, and the activity shows no layout of its own.
 */
package com.ixneren.reader.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ixneren.reader.picture.PicturePicker;
import com.iwanvi.common.utils.ToastUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a picture with the camera or picks one from the album, saves it among the help centre's
 * pictures (PicturePicker) and closes; the help centre shows it when it comes back.
 */
public class OperPictureActivity extends Activity {

    /**
     * A missing extra reads as false, so an intent without it opens the album.
     */
    private static final String EXTRA_CAMERA = "camera";
    private static final int REQUEST_PICTURE = 1;

    public static Intent getTakePhotoIntent(Activity activity) {
        return new Intent(activity, OperPictureActivity.class).putExtra(EXTRA_CAMERA, true);
    }

    public static Intent getAlbumIntent(Activity activity) {
        return new Intent(activity, OperPictureActivity.class).putExtra(EXTRA_CAMERA, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the outside picker was already started; starting it again would open a
        // second one, and the first one's result still reaches onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent().getBooleanExtra(EXTRA_CAMERA, false)
                ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(intent, REQUEST_PICTURE);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles the camera or pick action; the screen closes
            // after the toast.
            ToastUtils.showToast("无法打开图片");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null) {
            // The camera hands back its picture as the "data" extra, the album as an address.
            Bitmap bitmap = data.getData() != null ? decode(data) : (Bitmap) data.getParcelableExtra("data");
            if (bitmap != null) {
                // A new path is taken for every saved picture.
                PicturePicker.saveBitmap(bitmap, PicturePicker.newPicturePath());
            } else {
                ToastUtils.showToast("图片读取失败");
            }
        }
        // Also reached on cancel, on a null result and on any other request code, so the screen
        // always closes after one attempt.
        finish();
    }

    private Bitmap decode(Intent data) {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(data.getData());
            // decodeStream gives null for content that is not a readable image, which leads to the
            // failure toast in onActivityResult.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on both success and failure; a failing close is only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

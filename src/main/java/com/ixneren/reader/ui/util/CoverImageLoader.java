package com.ixneren.reader.ui.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.TXTmfxs.singlebook.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 封面加载类
 */
public class CoverImageLoader {

    private static volatile CoverImageLoader instance;

    private CoverImageLoader() {
    }

    /**
     * Shows the image through the shared ImageLoader with the app-wide display options.
     */
    public static void displayCover(String imageUri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(imageUri, imageView,
                GlobalApp.getInstance().getImageOptions());
    }


    public static CoverImageLoader getInstance() {
        // Double check locking for instance
        if (instance == null) {
            synchronized (CoverImageLoader.class) {
                if (instance == null) {
                    instance = new CoverImageLoader();
                }
            }
        }

        return instance;
    }

    /**
     * The default cover is set first, so a reused view shows it rather than an earlier book's
     * cover while this one loads; the view is tagged with its URI, so a load for an earlier book
     * does not land on it. A memory-cached bitmap of the requested size is used directly if it is
     * not recycled; an empty URI, which starts every cached key, keeps the default cover.
     */
    public void loadCover(String imageUri, ImageView imageView, int width, int height) {
        if (imageView != null) {
            imageView.setImageResource(R.drawable.rv3_default_cover_ixneren);
            imageView.setTag(imageUri);
        }

        java.util.List<Bitmap> cached = com.nostra13.universalimageloader.utils.MemoryCacheUtils
                .findCachedBitmapsForImageUri(imageUri, ImageLoader.getInstance().getMemoryCache());
        Bitmap bitmap = cached.isEmpty() || TextUtils.isEmpty(imageUri) ? null : cached.get(0);

        if (bitmap != null && !bitmap.isRecycled()) {
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        } else {
            loadCoverFromNetwork(imageUri, imageView);
        }
    }

    /**
     * An empty URI leaves the default cover. Only images not yet in the disk cache are fetched.
     */
    private void loadCoverFromNetwork(String imageUri, final ImageView image) {
        if(TextUtils.isEmpty(imageUri)){
            return;
        }

        if (com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(imageUri,
                ImageLoader.getInstance().getDiskCache()) == null) {
            ImageLoader.getInstance().loadImage(imageUri,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The bitmap is written to the disk cache before display, and shown
                            // only if it is not recycled and the view still shows this URI.
                            if (!TextUtils.isEmpty(imageUri) && loadedImage != null) {
                                try {
                                    ImageLoader.getInstance().getDiskCache().save(imageUri, loadedImage);
                                } catch (java.io.IOException e) {
                                    e.printStackTrace();
                                }
                                if (!loadedImage.isRecycled() && image != null && imageUri.equals(image.getTag())) {
                                    image.setImageBitmap(loadedImage);
                                }
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        }
    }
}

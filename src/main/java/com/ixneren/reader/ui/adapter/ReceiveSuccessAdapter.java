package com.ixneren.reader.ui.adapter;

import android.graphics.Bitmap;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.TXTmfxs.singlebook.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.respBody.AwardGiftRespBody;
import com.iwanvi.common.utils.AppLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * Binds each PopMallBean to a row showing a shortened book name and the book cover.
 */
public class ReceiveSuccessAdapter extends BaseQuickAdapter<AwardGiftRespBody.PopMallBean,BaseViewHolder> {


    @Override
    protected void convert(BaseViewHolder helper, AwardGiftRespBody.PopMallBean item) {
        bindBookItem(helper,item);
    }

    public ReceiveSuccessAdapter(@LayoutRes int layoutResId, @Nullable List<AwardGiftRespBody.PopMallBean> data) {
        super(layoutResId, data);
    }


    protected void bindBookItem(final BaseViewHolder holder, AwardGiftRespBody.PopMallBean item) {
        if (!TextUtils.isEmpty(item.bookName)) {
            // Names of six or more characters show only their first six, so an eight-character
            // name loses its last two. A null or empty name leaves the text view untouched.
            if (item.bookName.length() >= 6) {
                holder.setText(R.id.item_book_name, item.bookName.substring(0, 6));
            } else {
                holder.setText(R.id.item_book_name, item.bookName);
            }
        }

        // The cover view is tagged with its book's image, so a load for an earlier book does not
        // land on a reused row.
        holder.getView(R.id.item_book_cover).setTag(item.bookImg);
        List<Bitmap> cached = com.nostra13.universalimageloader.utils.MemoryCacheUtils
                .findCachedBitmapsForImageUri(item.bookImg, ImageLoader.getInstance().getMemoryCache());
        Bitmap bitmap = cached.isEmpty() || TextUtils.isEmpty(item.bookImg) ? null : cached.get(0);
        // A recycled bitmap cannot be drawn, so it is treated like a cache miss and the cover is
        // loaded again. So is a book without an image, whose empty URI starts every cached key.
        if (null == bitmap || bitmap.isRecycled()) {
            ((ImageView)holder.getView(R.id.item_book_cover)).setImageResource(R.drawable.rv3_default_cover_ixneren);
            // The default cover shows until loading completes. The listener replaces it only with
            // a non-null, unrecycled bitmap while the row still shows this book's image, and on
            // cancel the default cover stays.
            ImageLoader.getInstance().loadImage(item.bookImg, GlobalApp.getInstance().getImageOptions(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    AppLog.d("zhongp", "onLoadingComplete:>>>>>>>>>>");
                    if (loadedImage != null && !loadedImage.isRecycled()
                            && TextUtils.equals(imageUri, (String) holder.getView(R.id.item_book_cover).getTag())) {
                        ((ImageView)holder.getView(R.id.item_book_cover)).setImageBitmap(loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                    AppLog.d("zhongp", "onLoadingCancelled: >>>>>>>>");
                }

            });
        } else {
            AppLog.d("zhongp", "convert: has cache ");
            holder.setImageBitmap(R.id.item_book_cover,bitmap);
        }
    }
}

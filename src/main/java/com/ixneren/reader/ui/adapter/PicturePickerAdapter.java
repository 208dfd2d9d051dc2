/*
 * Shows picked picture paths as a grid, followed by one add cell that opens the picker, with room
 * for up to nine pictures. Each picture cell loads its file through the image loader and, once
 * loading completes, saves a scaled copy through PicturePicker. Its delete button removes the file
 * and the path, then asks the activity to refresh. The context must be a HelpCenterActivity,
 * because the add cell and the delete button both cast it to one.
 */
package com.ixneren.reader.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.picture.PicturePicker;
import com.ixneren.reader.ui.HelpCenterActivity;
import com.iwanvi.common.utils.AppLog;
import com.iwanvi.common.utils.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class PicturePickerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<String> pictures;

    public PicturePickerAdapter(Context context, List<String> pictures) {
        this.context = context;
        this.pictures = pictures;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Below nine pictures one extra cell is counted for the add cell. Example: 3 pictures give
        // 4 cells, with 0 to 2 as pictures and 3 as the add cell. Exactly 9 give 9 cells and no
        // add cell.
        return pictures.size() != 9 ? pictures.size() + 1 : 9;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the picture path.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PictureViewHolder holder;
        // A new cell is inflated once and its views are kept in a tag holder; a recycled cell
        // reuses that holder.
        if (convertView == null) {
            holder = new PictureViewHolder();
            convertView = inflater.inflate(R.layout.item_picture_layout, null);
            holder.pictureView = (ImageView) convertView.findViewById(R.id.item_image_iv);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.item_delete_iv);
            convertView.setTag(holder);
        } else {
            holder = (PictureViewHolder) convertView.getTag();
        }

        // The cell right after the last picture is the add cell.
        if (position == pictures.size()) {
            // A reused picture cell drops its picture, and any load still on its way to it.
            ImageLoader.getInstance().cancelDisplayTask(holder.pictureView);
            holder.pictureView.setImageDrawable(null);
            holder.pictureView.setBackgroundResource(R.drawable.icon_add_picturn);
            holder.deleteView.setVisibility(View.GONE);
            holder.pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PicturePicker.openPicker((HelpCenterActivity) context, false);
                }
            });
            if (position == 9) {
                holder.pictureView.setVisibility(View.GONE);
            }
        } else {
            // A reused add cell drops its background and picker.
            holder.pictureView.setBackgroundResource(0);
            holder.pictureView.setOnClickListener(null);
            holder.deleteView.setVisibility(View.VISIBLE);
            AppLog.d("zhongp", "mSelectedPicturePathList.get(position)===" + pictures.get(position));
            ImageLoader.getInstance().displayImage("file://" + pictures.get(position), holder.pictureView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // The loaded bitmap is scaled so that its shorter side is 63.33 dp, keeping
                    // the aspect ratio. Example: 200x100 px gives 126.66 x 63.33 dp, and a square
                    // keeps 63.33 on both sides. Both sizes go through dpToPx before scaling, and
                    // the result is passed to saveBitmap with imageUri.
                    if (null != bitmap && !bitmap.isRecycled() && !TextUtils.isEmpty(imageUri)) {
                        double targetWidth = 63.33;
                        double targetHeight = 63.33;
                        float width = bitmap.getWidth();
                        float height = bitmap.getHeight();
                        // A zero width or height is only logged, which keeps the ratio from
                        // dividing by zero.
                        if (width > 0 && height > 0) {
                            if (width > height) {
                                targetWidth = width / height * targetWidth;
                            }else if (height > width) {
                                targetHeight = height / width * targetHeight;
                            }
                            Bitmap scaleBitmap = PicturePicker.scaleBitmap(bitmap,
                                    DensityUtil.dpToPx(context, (float) targetWidth), DensityUtil.dpToPx(context, (float) targetHeight));
                            PicturePicker.saveBitmap(scaleBitmap, imageUri);
                        } else {
                            AppLog.d("zhongp", "onLoadingComplete: pic_error");
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

            // Deletes by the position this cell was bound for: first the file, then the list
            // entry, then refreshPictureList on the activity.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PicturePicker.deletePicture(pictures.get(position));
                    pictures.remove(position);
                    ((HelpCenterActivity) context).refreshPictureList();
                }
            });
        }

        return convertView;
    }

    /**
     * View references cached in each cell's tag, so findViewById runs only when a cell is
     * inflated.
     */
    public class PictureViewHolder {
        public ImageView pictureView;
        public ImageView deleteView;
    }

}

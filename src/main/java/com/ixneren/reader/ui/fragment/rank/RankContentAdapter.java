/*
 * Binds each ranked book to one row of frag_rank_content_layout. It fills four text views straight
 * from the item's fields and loads the cover through CoverImageLoader.
 */
package com.ixneren.reader.ui.fragment.rank;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.util.CoverImageLoader;
import com.ixneren.reader.ui.widget.recycler.BaseEasyAdapter;
import com.ixneren.reader.ui.widget.recycler.ViewHolder;
import com.ixneren.readerapi.beans.entity.BookContentObj;
import com.ixneren.readerapi.network.UrlManager;

import java.util.List;

public class RankContentAdapter extends BaseEasyAdapter<BookContentObj> {

    public RankContentAdapter(Context context, List<BookContentObj> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_rank_content_layout;
    }

    @Override
    protected void convert(ViewHolder holder, int position) {
        BookContentObj bookItem = getItem(position);
        ImageView img = (ImageView) holder.getView(R.id.iv_img);
        TextView name = (TextView) holder.getView(R.id.tv_title);
        TextView author = (TextView) holder.getView(R.id.tv_author);
        TextView hotNum = (TextView) holder.getView(R.id.tv_hot_num);
        TextView desc = (TextView) holder.getView(R.id.tv_desc);

        name.setText(bookItem.n);
        desc.setText(bookItem.i1);
        hotNum.setText(bookItem.dj);
        author.setText(bookItem.a);

        // An empty image path is not resolved: the row shows the default cover, not a reused row's.
        if (!TextUtils.isEmpty(bookItem.img)) {
            // A path that does not start with "http" is treated as relative and resolved through
            // UrlManager.getImg. The result is written back into the item, so if the resolved path
            // starts with "http" it is not resolved again when the row is bound later.
            if (!bookItem.img.startsWith("http")) {
                bookItem.img = UrlManager.getImg(bookItem.img);
            }
        }
        CoverImageLoader.displayCover(bookItem.img, img);
    }
}

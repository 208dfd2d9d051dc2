/*
 * Supplies one inflated page per shelf book to a ViewPager. instantiateItem builds the page and
 * attaches it to the container, destroyItem detaches it, and the page view itself is the key that
 * isViewFromObject matches. The list is kept by reference, so a change to it reaches the pager
 * only through notifyDataSetChanged, as with any PagerAdapter.
 */
package com.ixneren.reader.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.dialog.ShareDialog;
import com.ixneren.reader.ui.util.CoverImageLoader;
import com.ixneren.reader.ui.util.ReaderUtils;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of BookDetailDialog: one shelf book each (cover, name, author, last update), with a
 * button that shares the book (ShareDialog, then ReaderUtils.shareBook).
 */
public class BookDetailPagerAdapter extends PagerAdapter {

    /**
     * Used for the format strings and cast to the Activity that the share dialog shows on, so it
     * must be an Activity.
     */
    private Context context;
    private List<ShelfItemBook> books;

    public BookDetailPagerAdapter(Context context, List<ShelfItemBook> books) {
        this.context = context;
        // A null list becomes an empty one, so getCount never meets null.
        this.books = books == null ? new ArrayList<ShelfItemBook>() : books;
    }

    /**
     * After this getCount is 0; the pager has to be told of the change before it asks for pages
     * again.
     */
    public void destroy() {
        context = null;
        books = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is the page view returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ShelfItemBook book = books.get(position);
        // Inflated with attachToRoot false because the page is added explicitly below; a
        // PagerAdapter must add its own page.
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.book_detail_page_layout, container, false);
        CoverImageLoader.displayCover(book.getCover(), (ImageView) page.findViewById(R.id.book_detail_cover));
        ((TextView) page.findViewById(R.id.book_detail_name)).setText(book.getName());
        ((TextView) page.findViewById(R.id.book_detail_author)).setText(
                context.getString(R.string.shelf_detail_author, TextUtils.isEmpty(book.getAuthorName()) ? "-" : book.getAuthorName()));
        ((TextView) page.findViewById(R.id.book_detail_update)).setText(
                context.getString(R.string.shelf_detail_update, TextUtils.isEmpty(book.getNtime()) ? "-" : book.getNtime()));
        page.findViewById(R.id.book_detail_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = (Activity) context;
                ShareDialog.newInstance(new ShareDialog.ShareListener() {
                    @Override
                    public void onShare(SHARE_MEDIA type) {
                        // The platform chosen in the dialog is not passed on; shareBook gets only
                        // the activity and the book.
                        ReaderUtils.shareBook(activity, book);
                    }
                }).show(activity);
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned as the key.
        container.removeView((View) object);
    }
}

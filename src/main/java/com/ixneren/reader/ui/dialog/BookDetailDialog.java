/*
 * Pages through a list of shelf books in a ViewPager, one detail page per book, with a "current of
 * total" counter shown with it. The list is set at creation and handed to BookDetailPagerAdapter
 * when the views are built. The counter is refreshed from onPageSelected, and the adapter is
 * destroyed together with the fragment.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.view.BookDetailPagerAdapter;
import com.ixneren.readerapi.beans.ShelfItemBook;

import java.util.List;

public class BookDetailDialog extends com.iwanvi.common.dialog.BaseDialogFragment implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private TextView countTextView;


    private List<ShelfItemBook> books;
    private BookDetailPagerAdapter pagerAdapter;

    public static BookDetailDialog newInstance(List<ShelfItemBook> books) {
        BookDetailDialog dialog = new BookDetailDialog();
        dialog.setBooks(books);
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_book_detail_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        viewPager = (ViewPager) findView(R.id.book_detail_viewpager);
        countTextView = (TextView) findView(R.id.book_detail_count_tv);

        viewPager.setOnPageChangeListener(this);


        pagerAdapter = new BookDetailPagerAdapter(getActivity(), books);
        viewPager.setAdapter(pagerAdapter);

        // The counter starts at page 1 whatever the list size, so an empty or null list shows 1 of
        // 0.
        countTextView.setText(getString(R.string.txt_none_none, 1, books == null ? 0 : books.size()));
    }

    private void setBooks(List<ShelfItemBook> books) {
        this.books = books;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions are zero-based, so the third page of five shows 3 of 5.
        countTextView.setText(getString(R.string.txt_none_none, position + 1, books != null ? books.size() : 0));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pagerAdapter != null) {
            // The adapter's own destroy runs before the reference is dropped, and the null check
            // stops a later onDestroy from calling it again.
            pagerAdapter.destroy();
            pagerAdapter = null;
        }
    }
}

package com.ixneren.reader.ui.view.drag;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.ShelfBookUtils;
import com.ixneren.reader.ui.util.CoverImageLoader;
import com.ixneren.readerapi.beans.BookSummary;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;

/**
 * One cell of the shelf: a book (cover, name, new-chapter count, selection mark in edit mode) or
 * a group (its first book's cover, its name and how many books it holds).
 */
public class BookshelfItemView extends LinearLayout {

    private final ImageView coverView;
    private final TextView nameView;
    private final TextView badgeView;
    private final TextView checkView;
    private BookSummary item;

    public BookshelfItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.bookshelf_item_layout, this);
        coverView = (ImageView) findViewById(R.id.shelf_item_cover);
        nameView = (TextView) findViewById(R.id.shelf_item_name);
        badgeView = (TextView) findViewById(R.id.shelf_item_badge);
        checkView = (TextView) findViewById(R.id.shelf_item_check);
    }

    public void bind(BookSummary item, boolean editMode) {
        this.item = item;
        CoverImageLoader.displayCover(item.getCover(), coverView);
        nameView.setText(item.getName());
        if (item instanceof ShelfGroup) {
            badgeView.setVisibility(VISIBLE);
            badgeView.setText(getResources().getString(R.string.shelf_group_count,
                    ((ShelfGroup) item).getBooks().size()));
            checkView.setVisibility(GONE);
        } else {
            ShelfItemBook book = (ShelfItemBook) item;
            int count = book.getNewChapterCount();
            badgeView.setVisibility(count > 0 ? VISIBLE : GONE);
            badgeView.setText(getResources().getString(R.string.shelf_new_chapters, count));
            checkView.setVisibility(editMode ? VISIBLE : GONE);
            checkView.setSelected(ShelfBookUtils.isSelected(book));
        }
    }

    public BookSummary getItem() {
        return item;
    }
}

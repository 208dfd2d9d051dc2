/*
 * Backs the shelf grid with a mixed list of groups and books, binding each one into a reused
 * BookshelfItemView together with the current edit mode. Ids are built so that group ids and book
 * ids never overlap.
 */
package com.ixneren.reader.ui.view.drag;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixneren.readerapi.beans.BookSummary;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's cells. It shows the list handed to setData (the same list, not a copy), so a change
 * to that list shows after setData or notifyDataSetChanged. Item ids are stable: a book's from its
 * id, a group's from its id.
 */
public class BookshelfAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty, so getCount is 0 before setData.
     */
    private List<BookSummary> items = new ArrayList<>();
    private boolean editMode;

    public BookshelfAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<BookSummary> items, boolean editMode) {
        this.items = items;
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Rebinds the visible cells so they pick up the new mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public int indexOf(BookSummary item) {
        // Matches with equals; gives -1 when the item is absent.
        return items.indexOf(item);
    }

    public void release() {
        // After this the adapter shows nothing and holds no context.
        items = new ArrayList<>();
        context = null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BookSummary getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        BookSummary item = items.get(position);
        if (item instanceof ShelfGroup) {
            // Every item must be a ShelfGroup or a ShelfItemBook. Group ids are negated, so group
            // 3 gives -3.
            return -((ShelfGroup) item).getId();
        }
        String id = ((ShelfItemBook) item).getBookId();
        // The hash is masked to 0 to 2^32-1 and then raised by 1, so a book's id is always
        // positive. A hash of -1 gives 4294967296. A null book id gives 0.
        return id == null ? 0 : (id.hashCode() & 0xffffffffL) + 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a BookshelfItemView is reused; any other recycled view is replaced.
        BookshelfItemView view = convertView instanceof BookshelfItemView
                ? (BookshelfItemView) convertView : new BookshelfItemView(parent.getContext());
        view.bind(items.get(position), editMode);
        return view;
    }
}

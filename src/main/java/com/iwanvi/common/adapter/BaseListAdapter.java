/*
 * Keeps its own list of items, filled from whatever setData receives, and answers BaseAdapter's
 * count, item and id queries from it; subclasses only render the rows.
 */
package com.iwanvi.common.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView adapter over a list of items. Subclasses write getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    /**
     * The adapter's own list: setData copies the entries in, so later changes to the caller's list
     * don't reach the adapter until setData is called again.
     */
    private final List<T> items = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the items and refreshes the list.
     */
    public void setData(List<T> data) {
        // A null list leaves the adapter empty.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when setData moves it.
        return position;
    }
}

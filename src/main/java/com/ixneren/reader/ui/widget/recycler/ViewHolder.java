/*
 * Wraps one row view and caches child lookups by id in a SparseArray, so getView searches the row
 * only once per found id.
 */
package com.ixneren.reader.ui.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Holds one row's view and remembers the child views looked up in it.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = views.get(id);
        // A null result is stored but still reads as a miss, so an id absent from the row is
        // searched again on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public View getItemView() {
        return itemView;
    }
}

/*
 * Fixes the row layout at construction and turns BaseEasyAdapter's position-based hooks into
 * item-based ones, so convert and click listeners receive the item at that position. Subclasses
 * may also supply layout params applied to every new row.
 */
package com.ixneren.reader.ui.widget.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter over a list, with one item layout; subclasses fill a row in convert.
 */
public abstract class CommonAdapter<T> extends BaseEasyAdapter<T> {

    public interface OnItemClickListener<T> {
        void onItemClick(T item, View view, int position);
    }

    private final int layoutId;

    public CommonAdapter(Context context, List<T> data, int layoutId) {
        super(context, data);
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T item, int position);

    @Override
    protected int getLayoutId() {
        return layoutId;
    }

    @Override
    protected void convert(ViewHolder holder, int position) {
        convert(holder, getItem(position), position);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Wraps the item listener in a position listener; null clears the base listener instead of
        // wrapping it.
        setOnItemClickListener(listener == null ? null : new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The item is looked up from the position the base passes at click time, so it
                // matches the row's current place.
                listener.onItemClick(getItem(position), view, position);
            }
        });
    }

    /**
     * Layout params for each row; null keeps those of the row layout.
     */
    protected RecyclerView.LayoutParams createLayoutParams() {
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // Called once per new row after inflation, so params returned here replace those the
        // layout got from the parent.
        RecyclerView.LayoutParams params = createLayoutParams();
        if (params != null) {
            holder.itemView.setLayoutParams(params);
        }
        return holder;
    }
}

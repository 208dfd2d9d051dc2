package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the adapter library (BaseRecyclerViewAdapterHelper, com.chad.library): a RecyclerView
 * adapter over a list with one row layout, rows filled by convert, an item click listener and the
 * rows' fade-in. Only the members the app calls.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    private final int layoutResId;
    private final List<T> data;
    private OnItemClickListener onItemClickListener;
    private boolean loadAnimation;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    /**
     * Rows fade in as they are shown.
     */
    public void openLoadAnimation() {
        loadAnimation = true;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        // Always builds a plain BaseViewHolder and casts it to K, whereas the library instantiates
        // the holder subclass named by K.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final K holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, pos);
                }
            }
        });
        convert(holder, data.get(position));
        // The fade replays on every bind, including on scrolling back; the library by default
        // animates a row only the first time it appears.
        if (loadAnimation) {
            holder.itemView.setAlpha(0f);
            holder.itemView.animate().alpha(1f).setDuration(300).start();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

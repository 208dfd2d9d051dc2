/*
 * Binds its own list of items to rows inflated from the subclass's layout and sends row clicks to
 * a position-based listener. The list is replaced or extended by setData, which then rebinds
 * everything. onBindViewHolder attaches the click handler and then calls the subclass's convert to
 * fill the row.
 */
package com.ixneren.reader.ui.widget.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list that grows page by page (see EasyRecyclerView); subclasses
 * name the row layout and fill a row in convert.
 */
public abstract class BaseEasyAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    protected Context context;
    /**
     * A copy of the list passed in, so later changes to that list do not show; getData returns
     * this list itself, so edits through it need a notify call to appear.
     */
    private final List<T> data = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public BaseEasyAdapter(Context context, List<T> data) {
        this.context = context;
        if (data != null) {
            this.data.addAll(data);
        }
    }

    protected abstract int getLayoutId();

    protected abstract void convert(ViewHolder holder, int position);

    public T getItem(int position) {
        return data.get(position);
    }

    public List<T> getData() {
        return data;
    }

    public boolean hasData() {
        return !data.isEmpty();
    }

    /**
     * firstPage true replaces the rows, false adds the page after them.
     */
    public void setData(List<T> list, boolean firstPage) {
        if (firstPage) {
            data.clear();
        }
        if (list != null) {
            data.addAll(list);
        }
        // Rebinds all rows; no finer notice of the added page is sent.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than bind time, so it is current after rows move;
                // NO_POSITION means the row is gone and the click is dropped.
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(v, pos);
                }
            }
        });
        convert(holder, position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

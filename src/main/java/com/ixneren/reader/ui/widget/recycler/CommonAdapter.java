package com.ixneren.reader.ui.widget.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list, with one item layout; subclasses fill a row in convert.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(T item, View view, int position);
    }

    protected Context context;
    private final List<T> data = new ArrayList<>();
    private final int layoutId;
    private OnItemClickListener<T> onItemClickListener;

    public CommonAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public abstract void convert(ViewHolder holder, T item, int position);

    public T getItem(int position) {
        return data.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * @param refresh true replaces the rows, false adds the list after them
     */
    public void setData(List<T> list, boolean refresh) {
        if (refresh) {
            data.clear();
        }
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Layout params for each row; null keeps those of the row layout.
     */
    protected RecyclerView.LayoutParams createLayoutParams() {
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        RecyclerView.LayoutParams params = createLayoutParams();
        if (params != null) {
            itemView.setLayoutParams(params);
        }
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(getItem(pos), v, pos);
                }
            }
        });
        convert(holder, getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

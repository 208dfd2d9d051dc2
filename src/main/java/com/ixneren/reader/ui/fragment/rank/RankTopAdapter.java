/*
 * Lays out a horizontal strip of rank titles, each row as wide as its title's measured text. The
 * first bind at a position stores that width. Later binds reuse it for the row and for the
 * indicator under the checked title, which is bottom-centred and 10dp narrower on each side.
 */
package com.ixneren.reader.ui.fragment.rank;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.widget.recycler.CommonAdapter;
import com.ixneren.reader.ui.widget.recycler.ViewHolder;
import com.ixneren.readerapi.beans.entity.RankTopItem;
import com.iwanvi.common.utils.DensityUtil;

import java.util.List;

public class RankTopAdapter extends CommonAdapter<RankTopItem> {

    // measured width of each item, cached by position
    private int[] itemWidths;

    public RankTopAdapter(Context context, List<RankTopItem> list) {
        super(context, list, R.layout.frag_rank_horizontal_layout);
        // One slot per item of the list given here. A zero slot means that position has not been
        // measured yet.
        itemWidths = new int[list.size()];
    }

    @Override
    public void convert(ViewHolder holder, RankTopItem rankTopItem, int position) {
        TextView name = (TextView) holder.getView(R.id.tv_name);
        ImageView smooth = (ImageView) holder.getView(R.id.iv_smooth);
        name.setText(rankTopItem.name);

        // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the text's natural
        // width.
        name.measure(0, 0);
        // Only the first measurement is kept, so a later bind with different text at the same
        // position reuses the old width.
        if (itemWidths[position] == 0) {
            itemWidths[position] = name.getMeasuredWidth();
        }
        if (rankTopItem.isCheck) {
            name.setTextColor(context.getResources().getColor(R.color.rank_horizontal_title_selected_color));
            // The indicator width is derived from the cached width, which is filled just above, so
            // this must come after the caching step.
            smooth.setLayoutParams(buildIndicatorParams(position));
            smooth.setVisibility(View.VISIBLE);
        } else {
            name.setTextColor(context.getResources().getColor(R.color.rank_horizontal_title_unselected_color));
            smooth.setVisibility(View.INVISIBLE);
        }
        // Fixes the row to the cached width, overriding the WRAP_CONTENT params from
        // createLayoutParams.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemWidths[position], ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.getItemView().setLayoutParams(params);
    }

    @Override
    protected RecyclerView.LayoutParams createLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @NonNull
    private RelativeLayout.LayoutParams buildIndicatorParams(int position) {
        // The dp value is cast before doubling. Example: a 100px title at density 2 gives a width
        // of 100 - 20*2 = 60px and a height of 6px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidths[position] - ((int) DensityUtil.dpToPx(context, 10) * 2), (int) DensityUtil.dpToPx(context, 3));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        return params;
    }
}

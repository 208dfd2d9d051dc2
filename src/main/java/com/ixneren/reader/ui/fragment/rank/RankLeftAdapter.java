/*
 * Renders the rank category list on the left pane and shows each item's name. The item's isCheck
 * flag picks a white background with the selected text color, or the common background with the
 * unselected color. RankView sets that flag and then calls notifyDataSetChanged, so this adapter
 * keeps no selection state of its own.
 */
package com.ixneren.reader.ui.fragment.rank;

import android.content.Context;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.widget.recycler.CommonAdapter;
import com.ixneren.reader.ui.widget.recycler.ViewHolder;
import com.ixneren.readerapi.beans.entity.RankLeftItem;

import java.util.List;

public class RankLeftAdapter extends CommonAdapter<RankLeftItem> {

    public RankLeftAdapter(Context context, List<RankLeftItem> list) {
        super(context, list, R.layout.frag_rank_left_layout);
    }

    @Override
    public void convert(ViewHolder holder, RankLeftItem item, int position) {
        TextView name = (TextView) holder.getView(R.id.tv_left_name);
        RankLeftItem rankItem = getItem(position);
        name.setText(rankItem.name);
        // Both branches set both the background and the text color, so a recycled row never keeps
        // its previous item's look.
        if (rankItem.isCheck) {
            name.setBackgroundColor(context.getResources().getColor(R.color.white));
            name.setTextColor(context.getResources().getColor(R.color.rank_horizontal_title_selected_color));
        } else {
            name.setBackgroundColor(context.getResources().getColor(R.color.bg_common_color));
            name.setTextColor(context.getResources().getColor(R.color.rank_horizontal_title_unselected_color));
        }
    }
}

/*
 * Binds each purchase record to a row of consumption_record_item_layout, choosing icons, arrow and
 * text from string flags on the bean, and hides the divider under the last row. convert reads only
 * the beans handed to the base adapter. The RecordItem list and the update methods form a separate
 * path: they look items up by book and chapter id, change their download state and redraw the
 * whole list through notifyDataSetChanged. Every flag test uses TextUtils.equals, so a null flag
 * counts as no match and does not throw.
 */
package com.ixneren.reader.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.util.TextSpanHelper;
import com.ixneren.reader.ui.widget.ConsumptionItemView;
import com.ixneren.reader.ui.widget.recycler.BaseEasyAdapter;
import com.ixneren.reader.ui.widget.recycler.ViewHolder;
import com.ixneren.readerapi.beans.respBody.ConsumptionRecordBody;

import java.util.List;

public class ConsumptionRecordAdapter extends BaseEasyAdapter<ConsumptionRecordBody.RecordsBean> {

    /**
     * Download state searched by the update methods; convert never reads it, and each update
     * method does nothing while it is null or empty.
     */
    private List<RecordItem> records;
    private RecordActionListener listener;

    public void setListener(RecordActionListener listener) {
        this.listener = listener;
    }

    public ConsumptionRecordAdapter(Context context, List<ConsumptionRecordBody.RecordsBean> list) {
        super(context, list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.consumption_record_item_layout;
    }

    @Override
    protected void convert(ViewHolder holder, int position) {
        ImageView imgDownload = (ImageView)holder.getView(R.id.img_record_download);
        ImageView imgType = (ImageView)holder.getView(R.id.img_record_type);
        View vLine = holder.getView(R.id.v_line);
        TextView txtTime = (TextView)holder.getView(R.id.txt_consump_time);
        TextView txtInfo = (TextView)holder.getView(R.id.txt_book_info);
        TextView txtAmount = (TextView)holder.getView(R.id.txt_consum_amount);
        TextView txtAmountCoin = (TextView)holder.getView(R.id.txt_consum_amount_coin);
        ConsumptionItemView itemLayout = (ConsumptionItemView)holder.getView(R.id.consum_item_layout);
        TextView txtProgress = (TextView)holder.getView(R.id.txt_download_progress);
        RelativeLayout layoutProgress = (RelativeLayout)holder.getView(R.id.layout_download);
        ImageView imgArrow = (ImageView)holder.getView(R.id.iv_right_btn);

        ConsumptionRecordBody.RecordsBean bean = getItem(position);
        // With vipFlag "1" the row shows icon_consumption_vip and the remark, and the arrow is
        // always hidden; otherwise it shows the download icon and the book name, with the arrow
        // visible only when flag is "1".
        if(TextUtils.equals("1",bean.vipFlag)){
            imgDownload.setImageResource(R.drawable.icon_consumption_vip);
            imgArrow.setVisibility(View.INVISIBLE);
            TextSpanHelper.setSpanText(txtInfo,"","",bean.remark);
        }else{
            imgDownload.setImageResource(R.drawable.icon_consumption_dowload);
            if(TextUtils.equals("1", bean.flag)){
                imgArrow.setVisibility(View.VISIBLE);
            }else{
                imgArrow.setVisibility(View.INVISIBLE);
            }
            TextSpanHelper.setSpanText(txtInfo,"","",bean.bookName);
        }
        // The progress text is hidden on every bind, so a reused row never carries one over.
        txtProgress.setVisibility(View.GONE);

        // The type icon is hidden for vipFlag "1"; otherwise bookBuyTypeFlag "0", "1" and "2" pick
        // the chapter, book and batch drawables, and any other value keeps whatever drawable the
        // view held from its last bind.
        if(TextUtils.equals("1", bean.vipFlag)) {
            imgType.setVisibility(View.GONE);
        } else {
            imgType.setVisibility(View.VISIBLE);
            if(TextUtils.equals("0", bean.bookBuyTypeFlag)){
                imgType.setImageResource(R.drawable.icon_consumption_single_chapter);
            }else if(TextUtils.equals("1", bean.bookBuyTypeFlag)){
                imgType.setImageResource(R.drawable.icon_consumption_single_book);
            }else if(TextUtils.equals("2", bean.bookBuyTypeFlag)){
                imgType.setImageResource(R.drawable.icon_consumption_batch);
            }
        }

        TextSpanHelper.setSpanText(txtTime,"","",bean.createDate);
        // Both amounts get "-" as prefix; the coupon amount takes 代金券 as suffix and the charge
        // takes 铜币.
        TextSpanHelper.setSpanText(txtAmount,"-","代金券",bean.cashCoupon);
        TextSpanHelper.setSpanText(txtAmountCoin,"-","铜币",bean.charge);

        // Both the first-row flag and the divider are set either way on each bind, because rows
        // are reused. With 5 items, row 0 is flagged first and row 4 hides its divider; a single
        // row gets both.
        itemLayout.setFrist(position==0);
        if(position == getItemCount() - 1){
            vLine.setVisibility(View.INVISIBLE);
        }else{
            vLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the first item matching both bookId and chapter id gets the new progress, then the list
     * redraws and the loop stops; a later duplicate keeps its old value, and no match changes
     * nothing.
     */
    public void updateChapterProgress(String bookId, String id, int progress) {
        if(records != null && records.size() > 0) {
            for (RecordItem item : records) {
                if (TextUtils.equals(bookId, item.bookId) && TextUtils.equals(id, item.chapterId)) {
                    item.progress = progress;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Same search as updateChapterProgress; the first item matching book and chapter is marked
     * downloaded and the list redraws once.
     */
    public void markChapterDownloaded(String bookId, String id) {
        if(records != null && records.size() > 0) {
            for (RecordItem item : records) {
                if (TextUtils.equals(bookId, item.bookId) && TextUtils.equals(id, item.chapterId)) {
                    item.downloaded = true;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Matches on bookId alone, so only the first item of that book is marked downloaded, even when
     * the list holds several of its chapters.
     */
    public void markBookDownloaded(String bookId) {
        if(records != null && records.size() > 0) {
            for (RecordItem item : records) {
                if (TextUtils.equals(bookId, item.bookId)) {
                    item.downloaded = true;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Clears paused and downloaded on the first item of the book whose progress is not 100,
     * skipping finished ones. Example: chapters at 100, 40 and 0 give a reset of the 40 item only.
     * The call after the loop redraws the list whether or not any item matched.
     */
    public void resetBook(String bookId) {
        if(records != null && records.size() > 0) {
            for (RecordItem item : records) {
                if (TextUtils.equals(bookId, item.bookId)) {
                    if(item.progress != 100) {
                        item.paused = false;
                        item.downloaded = false;
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    public interface RecordActionListener{
    }

    /**
     * Download state of one chapter of one book. progress starts at 0, and resetBook leaves items
     * at 100 untouched.
     */
    public static class RecordItem {

        public String bookId;
        public String chapterId;
        public int progress = 0;
        public boolean paused;
        public boolean downloaded;

        public RecordItem(String bookId, String chapterId, boolean paused, boolean downloaded) {
            this.chapterId = chapterId;
            this.bookId = bookId;
            this.paused = paused;
            this.downloaded = downloaded;
        }
    }

}

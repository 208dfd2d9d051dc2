/*
 * Binds each recharge record to a recharge_record_item row. The row shows an icon chosen from the
 * record's icon type, the date and comment, the money amount with "-" and 元, and the coin amount
 * with "+" and 铜币.
 */
package com.ixneren.reader.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.util.TextSpanHelper;
import com.ixneren.reader.ui.widget.RecordItemView;
import com.ixneren.reader.ui.widget.recycler.BaseEasyAdapter;
import com.ixneren.reader.ui.widget.recycler.ViewHolder;
import com.ixneren.readerapi.beans.respBody.RechargeRecordBean;

import java.util.List;

public class RechargeRecordAdapter extends BaseEasyAdapter<RechargeRecordBean> {

    public RechargeRecordAdapter(Context context, List<RechargeRecordBean> list) {
        super(context, list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recharge_record_item;
    }

    @Override
    protected void convert(ViewHolder holder, int position) {
        ImageView imgPayType = (ImageView)holder.getView(R.id.img_pay_type);
        TextView txtTime = (TextView)holder.getView(R.id.txt_pay_time);
        TextView txtRechargeAmount = (TextView)holder.getView(R.id.txt_recharge_amount);
        TextView txtPayType = (TextView)holder.getView(R.id.txt_pay_type);
        TextView txtRechargeNumber = (TextView)holder.getView(R.id.txt_recharge_number);
        RecordItemView view = (RecordItemView)holder.getView(R.id.record_item_layout);
        RechargeRecordBean bean = getItem(position);
        setPayIcon(imgPayType, bean);
        TextSpanHelper.setSpanText(txtTime, "", "", bean.getCreateDate());
        TextSpanHelper.setSpanText(txtPayType, "", "", bean.getComment());
        TextSpanHelper.setSpanText(txtRechargeAmount, "-", "元", bean.getSumMoney());
        TextSpanHelper.setSpanText(txtRechargeNumber, "+", "铜币", bean.getSumVirtual());
        // Only the first row is flagged as first, and only the last row is set blank; a reused row
        // gets both flags anew.
        view.setFrist(position == 0);
        view.setBlank(position == getItemCount() - 1);
    }


    /**
     * Maps the icon type strings "1" to "11" to drawables; for example, "4" gives img_unicompay.
     * "11" and any unknown value share icon_img_other. getIconType must not return null, because a
     * switch on a null String throws NullPointerException.
     */
    private void setPayIcon(ImageView imgPayType, RechargeRecordBean bean) {
        switch (bean.getIconType()) {
            case "1":
                imgPayType.setImageResource(R.drawable.img_wxpay);
                break;
            case "2":
                imgPayType.setImageResource(R.drawable.img_alipay);
                break;
            case "3":
                imgPayType.setImageResource(R.drawable.icon_img_huawei);
                break;
            case "4":
                imgPayType.setImageResource(R.drawable.img_unicompay);
                break;
            case "5":
                imgPayType.setImageResource(R.drawable.img_mobilepay);
                break;
            case "6":
                imgPayType.setImageResource(R.drawable.img_telecompay);
                break;
            case "7":
                imgPayType.setImageResource(R.drawable.icon_img_apple);
                break;
            case "8":
                imgPayType.setImageResource(R.drawable.icon_img_sign_in);
                break;
            case "9":
                imgPayType.setImageResource(R.drawable.icon_img_task);
                break;
            case "10":
                imgPayType.setImageResource(R.drawable.icon_img_voucher);
                break;
            case "11":
                imgPayType.setImageResource(R.drawable.icon_img_other);
                break;
            default:
                imgPayType.setImageResource(R.drawable.icon_img_other);
        }
    }

}

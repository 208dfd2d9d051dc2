/*
 * Shows a two-column grid of preset recharge amounts for one payment method at a time, under a
 * header row that can be tapped to reveal the other methods. The host calls setPayRespBody before
 * the view is created, and createContentView then binds the first rechargeList entry as the
 * default. selectRecharge is the shared path for both the default and later picks: it stores
 * selectedRecharge, swaps the adapter data, refreshes the header and rebuilds the list of
 * alternatives. Tapping an amount reads and checks the phone field, then opens a PayDialog
 * carrying the pay type, the amount and the mobile number.
 */
package com.ixneren.reader.ui.pay.recharge;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.base.BaseLoadingFragment;
import com.ixneren.reader.ui.pay.PayDialog;
import com.ixneren.reader.ui.pay.PayType;
import com.ixneren.reader.ui.util.ListUtils;
import com.ixneren.reader.ui.util.TextSpanHelper;
import com.ixneren.reader.ui.widget.PayLabelView;
import com.ixneren.reader.ui.widget.PayWayLayout;
import com.ixneren.reader.ui.widget.recycler.CommonAdapter;
import com.ixneren.reader.ui.widget.recycler.SpaceItemDecoration;
import com.ixneren.reader.ui.widget.recycler.ViewHolder;
import com.ixneren.readerapi.beans.respBody.PayRespBody;
import com.iwanvi.common.utils.DensityUtil;
import com.iwanvi.common.utils.ToastUtils;

import java.util.List;

public class OtherPayFragment extends BaseLoadingFragment implements
        CommonAdapter.OnItemClickListener {

    private View rootView;
    private LinearLayout payWayContainer;
    /**
     * Header row for the current method; a tap makes otherPayWayLayout visible.
     */
    private PayWayLayout selectedPayWay;
    private LinearLayout otherPayWayLayout;
    private TextView phoneDesc;
    private EditText phoneInput;
    private TextView rechargeMoney;
    private RecyclerView rechargeList;
    private OtherAmountAdapter amountAdapter;

    /**
     * Method whose amounts are on screen; onItemClick, submitPayment and buildOtherPayWays all
     * read it, and only selectRecharge assigns it.
     */
    private PayRespBody.RechargeListBean selectedRecharge;
    private PayRespBody payRespBody;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup group) {
        rootView = inflater.inflate(R.layout.frag_other_pay_layout, group,
                false);
        this.context = getActivity();
        initViews();
        // Data is bound only if it was supplied before the view was built; calling setPayRespBody
        // afterwards does not rebind.
        if (payRespBody != null) {
            bindPayData(payRespBody);
        }
        return rootView;
    }

    private void initViews() {
        payWayContainer = (LinearLayout) TextSpanHelper.findView(rootView, R.id.rl_pay_way);
        selectedPayWay = (PayWayLayout) TextSpanHelper.findView(rootView, R.id.pwl_way_selected);
        selectedPayWay.setBackgroundColor(Color.WHITE);
        otherPayWayLayout = (LinearLayout) TextSpanHelper.findView(rootView, R.id.ll_other_pay_way);
        phoneDesc = (TextView) TextSpanHelper.findView(rootView, R.id.tv_phone_desc);
        phoneInput = (EditText) TextSpanHelper.findView(rootView, R.id.et_input_phone);
        rechargeMoney = (TextView) TextSpanHelper.findView(rootView, R.id.tv_recharge_money);
        rechargeList = (RecyclerView) TextSpanHelper.findView(rootView, R.id.rv_recharge);
        initRecyclerView();
        // The alternatives start hidden and are hidden again once one of them is picked in
        // buildOtherPayWays.
        otherPayWayLayout.setVisibility(View.GONE);
        selectedPayWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherPayWayLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validatePhone(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Returns true only for a non-empty number that passes isValidPhone; otherwise it shows a
     * toast and returns false, so callers simply stop.
     */
    private boolean validatePhone(CharSequence phoneNum) {
        if (!TextUtils.isEmpty(phoneNum) && isValidPhone(phoneNum.toString())) {
            return true;
        }
        ToastUtils.showToast("手机号码不正确！");
        return false;
    }

    /**
     * String.matches needs the whole string to match, so the number must be exactly 11 digits with
     * an allowed prefix: "13812345678" passes through 13\d{9}, while "14612345678" fails because
     * 14 must be followed by 5 or 7. Spaces or a country code also make it fail.
     */
    public static boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone)
                && phone.matches("13\\d{9}|14[57]\\d{8}|15[012356789]\\d{8}|18[01256789]\\d{8}|17[0678]\\d{8}");
    }

    private void initRecyclerView() {
        // Two columns, with the same span count of 2 passed to the item decoration together with a
        // 15dp gap.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        int interval = (int) DensityUtil.dpToPx(context, 15.0F);
        rechargeList.addItemDecoration(new SpaceItemDecoration(2, interval, false));
        rechargeList.setLayoutManager(layoutManager);
    }

    /**
     * The first entry of rechargeList becomes the default method.
     */
    private void bindPayData(PayRespBody payRespBody) {
        PayRespBody.RechargeListBean rechargeListBean = payRespBody.rechargeList.get(0);
        selectRecharge(rechargeListBean);
    }

    /**
     * Builds each amount cell: the RMB amount with a 元 suffix, plus amountTB, giveTB and
     * giveContent, each shown only when non-empty. Every branch sets visibility explicitly, so a
     * recycled cell never keeps a value from an earlier row.
     */
    static class OtherAmountAdapter extends CommonAdapter<PayRespBody.RechargeListBean.RechargeAmountListBean> {
        public OtherAmountAdapter(Context context, List<PayRespBody.RechargeListBean.RechargeAmountListBean> data) {
            super(context, data, R.layout.act_pay_native_item_layout);
        }

        @Override
        public void convert(ViewHolder holder, PayRespBody.RechargeListBean.RechargeAmountListBean bean, int pos) {
            PayLabelView payLabelView = (PayLabelView) holder.getView(R.id.plv_label);
            TextView firstRechargeText = (TextView) holder.getView(R.id.tv_first_recharge);
            PayRespBody.RechargeListBean.RechargeAmountListBean amountListBean = getItem(pos);
            TextSpanHelper.setSpanText(payLabelView.getTextView(), "", "元",
                    amountListBean.amountRMB);
            if (!TextUtils.isEmpty(amountListBean.amountTB)) {
                payLabelView.setLeftText(amountListBean.amountTB, true);
                payLabelView.setLeftVisiable(View.VISIBLE);
            } else {
                payLabelView.setLeftVisiable(View.GONE);
            }
            if (!TextUtils.isEmpty(amountListBean.giveTB)) {
                payLabelView.setRightName(amountListBean.giveTB + "铜币");
                payLabelView.setRightVisiable(View.VISIBLE);
            } else {
                payLabelView.setRightVisiable(View.GONE);
            }
            if (!TextUtils.isEmpty(amountListBean.giveContent)) {
                payLabelView.setLabelVisiable(View.VISIBLE);
                payLabelView.setLabelName(amountListBean.giveContent);
            } else {
                payLabelView.setLabelVisiable(View.GONE);
            }

            // The first-recharge text is always blanked in this grid.
            TextSpanHelper.setText(firstRechargeText, "", "");
        }
    }

    /**
     * The position indexes selectedRecharge.rechargeAmountList, the same list that selectRecharge
     * hands to the adapter, so grid positions and list indices match.
     */
    @Override
    public void onItemClick(Object item, View view, int position) {
        if (selectedRecharge != null && !ListUtils.isEmpty(selectedRecharge.rechargeAmountList)) {
            PayRespBody.RechargeListBean.RechargeAmountListBean rechargeAmountListBean =
                    selectedRecharge.rechargeAmountList.get(position);
            submitPayment(rechargeAmountListBean);
        }
    }

    /**
     * The phone number is read at tap time, and no dialog opens unless it is valid.
     */
    private void submitPayment(PayRespBody.RechargeListBean.RechargeAmountListBean rechargeAmountListBean) {
        String mobile = phoneInput.getText().toString();
        if (validatePhone(mobile)) {
            PayDialog payDialog = new PayDialog();
            Bundle args = new Bundle();
            args.putString("payType", selectedRecharge.rechargeType);
            args.putString("fee", rechargeAmountListBean.amountRMB);
            args.putString("mobile", mobile);
            payDialog.setArguments(args);
            payDialog.showDialog(getActivity());
        }
    }

    /**
     * The adapter is created on the first selection; later selections reuse it through setData
     * with the new amount list.
     */
    private void selectRecharge(PayRespBody.RechargeListBean rechargeBean) {
        selectedRecharge = rechargeBean;
        if (amountAdapter == null) {
            amountAdapter = new OtherAmountAdapter(context, rechargeBean.rechargeAmountList);
            amountAdapter.setOnItemClickListener(this);
            rechargeList.setAdapter(amountAdapter);
        } else {
            amountAdapter.setData(rechargeBean.rechargeAmountList, true);
        }
        selectedPayWay.setPayWay(selectedRecharge.name, getPayTypeIcon(rechargeBean.rechargeType));
        buildOtherPayWays();
    }

    // Lists every pay way except the selected one
    private void buildOtherPayWays() {
        // Old rows are removed first, so repeated selections do not pile up duplicate entries.
        TextSpanHelper.clearChildren(otherPayWayLayout);
        for (final PayRespBody.RechargeListBean way : payRespBody.rechargeList) {
            // Entries are matched on rechargeType, so every entry sharing the selected type is
            // skipped, not only the selected object.
            if (TextUtils.equals(selectedRecharge.rechargeType, way.rechargeType)) {
                continue;
            }
            PayWayLayout payWayLayout = new PayWayLayout(context);
            payWayLayout.setPayWay(way.name, getPayTypeIcon(way.rechargeType));
            payWayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting here rebuilds otherPayWayLayout, which removes the tapped view
                    // itself and adds the previously selected method back as an option.
                    selectRecharge(way);
                    otherPayWayLayout.setVisibility(View.GONE);
                }
            });
            otherPayWayLayout.addView(payWayLayout);
        }
    }

    /**
     * Scans PayType in declaration order and returns the icon of the first type whose code equals
     * rechargeType; if nothing matches, the default drawable is returned.
     */
    private int getPayTypeIcon(String rechargeType) {
        PayType[] payTypes = PayType.values();
        for (PayType payType : payTypes) {
            if (TextUtils.equals(payType.getPayType(), rechargeType)) {
                return payType.getResId();
            }
        }
        return R.drawable.icon_pay_china_mail;
    }

    /**
     * Takes effect only when it is called before createContentView.
     */
    public void setPayRespBody(PayRespBody payRespBody) {
        this.payRespBody = payRespBody;
    }
}

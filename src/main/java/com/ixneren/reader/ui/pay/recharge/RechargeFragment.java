/*
 * Recharge screen for WeChat Pay and Alipay: two toggle buttons choose the method, a grid shows
 * that method's preset amounts, and a free-form amount field previews how many coins the typed sum
 * buys. The host calls setPayRespBody, and createContentView then calls bindPayData, which looks
 * up the WX_PAY and ALIPAY entries, selects WeChat by default when it exists and tells a
 * PayActivity host that binding is done. selectRecharge is the one place that changes the method:
 * it swaps the button backgrounds and the adapter's data. Grid taps and the input button both end
 * in openPayDialog, which keeps the dialog in payDialog so the host can check whether it is
 * showing or dismiss it.
 */
package com.ixneren.reader.ui.pay.recharge;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.PayActivity;
import com.ixneren.reader.ui.base.BaseLoadingFragment;
import com.ixneren.reader.ui.pay.PayDialog;
import com.ixneren.reader.ui.pay.PayType;
import com.ixneren.reader.ui.util.ListUtils;
import com.ixneren.reader.ui.util.TextSpanHelper;
import com.ixneren.reader.ui.widget.PayLabelView;
import com.ixneren.reader.ui.widget.recycler.CommonAdapter;
import com.ixneren.reader.ui.widget.recycler.SpaceItemDecoration;
import com.ixneren.reader.ui.widget.recycler.ViewHolder;
import com.ixneren.readerapi.beans.respBody.PayRespBody;
import com.iwanvi.common.report.ReportTracker;
import com.iwanvi.common.utils.DensityUtil;
import com.iwanvi.common.utils.ToastUtils;

import java.util.List;

public class RechargeFragment extends BaseLoadingFragment implements
        CommonAdapter.OnItemClickListener

{
    private View rootView;
    private ImageView lineOnline;
    private TextView searchLabel;
    private TextView payTypeButton;
    private LinearLayout payLayout;
    /**
     * Each button is shown only when rechargeList contains an entry of its pay type.
     */
    private Button wxPayButton, alipayButton;
    private ImageView jineLine;
    private TextView rechargeMoney;
    private RecyclerView rechargeList;
    private LinearLayout payInputLayout;
    private EditText moneyInput;
    private TextView inputButton;
    private TextView chargeMoney;
    /**
     * Created on the first selectRecharge call and reused after that.
     */
    private RechargeAmountAdapter adapter;
    private PayRespBody.RechargeListBean selectedRecharge;
    private PayRespBody payRespBody;
    /**
     * The most recently opened dialog; each openPayDialog call replaces it.
     */
    private PayDialog payDialog;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup group) {
        rootView = inflater.inflate(R.layout.frag_comm_pay_layout, group,
                false);
        this.context = getActivity();
        initViews();
        if (payRespBody != null) {
            bindPayData(payRespBody);
        }
        return rootView;
    }

    private void initViews() {
        lineOnline = (ImageView) TextSpanHelper.findView(rootView, R.id.iv_line_online);
        searchLabel = (TextView) TextSpanHelper.findView(rootView, R.id.tv_search_online);
        payTypeButton = (TextView) TextSpanHelper.findView(rootView, R.id.tv_pay_type_btn);
        // Hidden from the start, though its click listener is still attached below.
        payTypeButton.setVisibility(View.GONE);
        payLayout = (LinearLayout) TextSpanHelper.findView(rootView, R.id.ll_pay);
        wxPayButton = (Button) TextSpanHelper.findView(rootView, R.id.tv_pay_wx_btn);
        alipayButton = (Button) TextSpanHelper.findView(rootView, R.id.tv_pay_alipay_btn);
        jineLine = (ImageView) TextSpanHelper.findView(rootView, R.id.iv_line_jine);
        rechargeMoney = (TextView) TextSpanHelper.findView(rootView, R.id.tv_recharge_money);
        rechargeList = (RecyclerView) TextSpanHelper.findView(rootView, R.id.rv_recharge);
        payInputLayout = (LinearLayout) TextSpanHelper.findView(rootView, R.id.ll_pay_input);
        moneyInput = (EditText) TextSpanHelper.findView(rootView, R.id.et_input_money);
        inputButton = (TextView) TextSpanHelper.findView(rootView, R.id.tv_input_btn);
        chargeMoney = (TextView) TextSpanHelper.findView(rootView, R.id.tv_charge_money);
        initRecyclerView();
        payTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch request is sent only when the hosting context is a PayActivity.
                if (context instanceof PayActivity) {
                    ((PayActivity) context).switchPayType(false);
                }
            }
        });

        moneyInput.addTextChangedListener(amountWatcher);

        inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = moneyInput.getText().toString();
                // A typed amount opens the dialog only if a method is selected and that method has
                // at least one preset amount; otherwise the tap does nothing. Text that fails
                // isValidAmount shows the toast.
                if (!TextUtils.isEmpty(amount) && isValidAmount(amount)) {
                    if (selectedRecharge != null && !ListUtils.isEmpty(selectedRecharge.rechargeAmountList)) {
                        openPayDialog(amount);
                    }
                } else {
                    ToastUtils.showToast("金额应该为数字！");
                }
            }
        });
    }

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Preview coins = (int)(amount × rate), truncated toward zero: "10.55" at rate "10"
            // gives 105.5, which becomes 105. When the text is invalid, no method is selected or
            // rate is empty, the previous preview stays on screen. rate must be a numeric string.
            if (!TextUtils.isEmpty(s) && isValidAmount(s.toString()) && selectedRecharge != null
                    && !TextUtils.isEmpty(selectedRecharge.rate)) {
                double amount = Double.parseDouble(s.toString());
                double rate = Double.parseDouble(selectedRecharge.rate);
                int money = (int) (amount * rate);
                TextSpanHelper.setSpanText(chargeMoney, "", "铜币", String.valueOf(money));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Whole digits, optionally followed by a dot and exactly two digits: "10" and "10.50" pass,
     * while "10.5", ".50" and "-1" fail.
     */
    public static boolean isValidAmount(String amount) {
        return !TextUtils.isEmpty(amount) && amount.matches("^[0-9]+(\\.[0-9]{2})?$");
    }

    private void initRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        int interval = (int) DensityUtil.dpToPx(context, 15.0F);
        int paddingLeft = (int) DensityUtil.dpToPx(context, 20.0F);
        // Same two-column layout, but the four-argument decoration also receives a 20dp value
        // along with the 15dp gap.
        rechargeList.addItemDecoration(new SpaceItemDecoration(2, paddingLeft, interval, false));
        rechargeList.setLayoutManager(layoutManager);
    }

    public void setPayRespBody(PayRespBody payRespBody) {
        this.payRespBody = payRespBody;
    }

    private void bindPayData(PayRespBody payRespBody) {
        // Content is shown even when rechargeList is empty; in that case neither button's
        // visibility is changed and no method is selected.
        showContent();
        List<PayRespBody.RechargeListBean> rechargeBeans = payRespBody.rechargeList;
        if (!ListUtils.isEmpty(rechargeBeans)) {
            final PayRespBody.RechargeListBean wxBean = findRechargeBean(rechargeBeans, PayType.WX_PAY);
            if (wxBean != null) {
                wxPayButton.setVisibility(View.VISIBLE);
                wxPayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectRecharge(wxBean);
                    }
                });
                // WeChat is pressed and selected by default. If only Alipay exists, nothing is
                // selected and the grid has no adapter until the Alipay button is tapped.
                wxPayButton.setPressed(true);
                selectRecharge(wxBean);
            } else {
                wxPayButton.setVisibility(View.GONE);
            }
            final PayRespBody.RechargeListBean alipayBean = findRechargeBean(rechargeBeans, PayType.ALIPAY);
            if (alipayBean != null) {
                alipayButton.setVisibility(View.VISIBLE);
                alipayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectRecharge(alipayBean);
                    }
                });
            } else {
                alipayButton.setVisibility(View.GONE);
            }
        }
        // The host is notified after binding whether or not any pay ways were found.
        if (activity != null && activity instanceof PayActivity)
            ((PayActivity) activity).onPayDataBound();
    }

    /**
     * Only the WX_PAY and ALIPAY types change the button backgrounds; any other type leaves them
     * as they were.
     */
    private void selectRecharge(PayRespBody.RechargeListBean rechargeBean) {
        selectedRecharge = rechargeBean;
        if (TextUtils.equals(selectedRecharge.rechargeType, PayType.ALIPAY.getPayType())) {
            alipayButton.setBackgroundResource(R.drawable.icon_pay_alipay_press);
            wxPayButton.setBackgroundResource(R.drawable.icon_pay_wx_normal);
        }
        if (TextUtils.equals(selectedRecharge.rechargeType, PayType.WX_PAY.getPayType())) {
            alipayButton.setBackgroundResource(R.drawable.icon_pay_alipay_normal);
            wxPayButton.setBackgroundResource(R.drawable.icon_pay_wx_press);
        }

        if (adapter == null) {
            adapter = new RechargeAmountAdapter(context, rechargeBean.rechargeAmountList);
            adapter.setOnItemClickListener(this);
            rechargeList.setAdapter(adapter);
        } else {
            adapter.setData(rechargeBean.rechargeAmountList, true);
        }
    }

    /**
     * Returns the first entry whose rechargeType equals the PayType's code, or null for a null or
     * empty list or when nothing matches.
     */
    private PayRespBody.RechargeListBean findRechargeBean(List<PayRespBody.RechargeListBean>
                                                                  rechargeListBeans, PayType payType) {
        if (!ListUtils.isEmpty(rechargeListBeans)) {
            for (PayRespBody.RechargeListBean rechargeBean : rechargeListBeans) {
                if (TextUtils.equals(rechargeBean.rechargeType, payType.getPayType())) {
                    return rechargeBean;
                }
            }
        }
        return null;
    }

    /**
     * The position maps into selectedRecharge.rechargeAmountList, the list the adapter currently
     * shows.
     */
    @Override
    public void onItemClick(Object item, View view, int position) {
        if (selectedRecharge != null && !ListUtils.isEmpty(selectedRecharge.rechargeAmountList)) {
            PayRespBody.RechargeListBean.RechargeAmountListBean rechargeAmountListBean =
                    selectedRecharge.rechargeAmountList.get(position);

            // Report the clicked recharge amount
            ReportTracker.report("2060", "2-1", rechargeAmountListBean.amountRMB, selectedRecharge.rechargeType);

            openPayDialog(rechargeAmountListBean.amountRMB);
        }
    }

    /**
     * Both callers check selectedRecharge for null first. The arguments carry only payType and
     * fee, with no mobile number.
     */
    private void openPayDialog(String amount) {
        payDialog = new PayDialog();
        Bundle args = new Bundle();
        args.putString("payType", selectedRecharge.rechargeType);
        args.putString("fee", amount);
        payDialog.setArguments(args);
        payDialog.showDialog(getActivity());
    }

    /**
     * False when no dialog has been opened yet.
     */
    public boolean isPayDialogShowing() {
        return payDialog != null && payDialog.isShowing();
    }

    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    public void dismissPayDialog() {
        if (payDialog != null && payDialog.isShowing())
            payDialog.dismiss();
    }

    /**
     * Declared non-static because convert reads the fragment's selectedRecharge.firstFlag.
     */
    class RechargeAmountAdapter extends CommonAdapter<PayRespBody.RechargeListBean.RechargeAmountListBean> {
        public RechargeAmountAdapter(Context context, List<PayRespBody.RechargeListBean.RechargeAmountListBean> data) {
            super(context, data, R.layout.act_pay_native_item_layout);
        }

        @Override
        public void convert(ViewHolder holder, PayRespBody.RechargeListBean.RechargeAmountListBean bean, int pos) {
            PayLabelView payLabelView = (PayLabelView) holder.getView(R.id.plv_label);
            TextView firstRechargeText = (TextView) holder.getView(R.id.tv_first_recharge);
            RelativeLayout firstRechargeLayout = (RelativeLayout) holder.getView(R.id.rl_first_recharge);
            PayRespBody.RechargeListBean.RechargeAmountListBean amountListBean = getItem(pos);
            TextSpanHelper.setSpanText(payLabelView.getTextView(), "", "元",
                    amountListBean.amountRMB);
            payLabelView.setSpace(2);
            if (!TextUtils.isEmpty(amountListBean.amountTB)) {
                // When coins are also given, the left text ends in " + " so the cell reads as a
                // sum: amountTB "600" with giveTB "100" shows "600铜币 + " on the left and "100铜币"
                // on the right.
                if (!TextUtils.isEmpty(amountListBean.giveTB)) {
                    payLabelView.setLeftText(amountListBean.amountTB + "铜币 + ", false);
                } else {
                    payLabelView.setLeftText(amountListBean.amountTB + "铜币", false);
                }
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

            // The first-recharge banner needs both the selected method's firstFlag to equal "1"
            // and a non-empty firstPayContent on this item; otherwise it is hidden so a recycled
            // cell does not keep it.
            if (TextUtils.equals("1", selectedRecharge.firstFlag) && !TextUtils.isEmpty(amountListBean.firstPayContent)) {
                firstRechargeLayout.setVisibility(View.VISIBLE);
                firstRechargeText.setText(amountListBean.firstPayContent);
            } else {
                firstRechargeLayout.setVisibility(View.GONE);
            }
        }
    }
}

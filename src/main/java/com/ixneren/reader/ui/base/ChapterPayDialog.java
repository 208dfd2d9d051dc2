/*
 * Shows a purchase panel for one chapter or a whole book. On creation it reads bookId and
 * chapterId from the arguments, fetches the price and balance into payInfo, and fills the views.
 * The buy button either opens the recharge screen or sends a buy request whose body depends on
 * payType. A successful buy opens the chapter and shelves the book. checkRechargeResult and
 * checkVipResult refetch the account and then buy or open the chapter; they read payInfo, so they
 * rely on loadPayInfo having succeeded. The auto-buy switch lives in autoBuy and is synced with
 * the server by two AsyncTasks.
 */
package com.ixneren.reader.ui.base;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.DialogPayActivity;
import com.ixneren.reader.ui.util.BookOpener;
import com.ixneren.reader.ui.util.NumberUtils;
import com.ixneren.reader.ui.util.ReaderUtils;
import com.ixneren.reader.ui.util.TextSpanHelper;
import com.ixneren.readerapi.beans.entity.ChapterInfo;
import com.ixneren.readerapi.beans.reqBody.BuyChapterReqBody;
import com.ixneren.readerapi.beans.reqBody.PayDialogReqBody;
import com.ixneren.readerapi.beans.respBody.BuyChapterRespBody;
import com.ixneren.readerapi.beans.respBody.PayDialogRespBody;
import com.ixneren.readerapi.beans.respBody.UserAccountRespBody;
import com.ixneren.readerapi.network.AccountApi;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkManager;
import com.ixneren.readerapi.network.NetworkRequest;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.ResponseCallback;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.iwanvi.common.bridge.BridgeManager;
import com.iwanvi.common.bridge.config.RechargeBridge;
import com.iwanvi.common.bridge.config.VipBridge;
import com.iwanvi.common.executor.TaskExecutor;
import com.iwanvi.common.network.ErrorMsgException;
import com.iwanvi.common.report.ReportTracker;
import com.iwanvi.common.utils.ToastUtils;

/**
 * 章节购买面板.
 */
public class ChapterPayDialog extends BaseLoadingFragment {

    /**
     * Root view inflated in createContentView; every view lookup in initViews searches inside it.
     */
    private View panelView;

    private TextView priceText;
    private TextView chapterTypeText;
    private TextView balanceText;
    private TextView accountDescText;
    private ImageView autoBuyIcon;
    private TextView autoPayText;
    private TextView payButton;
    private TextView vipButton;
    private LinearLayout autoBuyLayout;
    private String bookId;
    private String chapterId;
    /**
     * Local copy of the server's auto-buy flag, sent as autoflag "1" or "0" on single-chapter
     * buys; false until AutoBuyStateTask or a successful toggle sets it.
     */
    private boolean autoBuy = false;
    /**
     * Set only around icon redraws in the toggle task's callbacks; the click listener ignores taps
     * while it is true.
     */
    private boolean autoBuyBusy = false;
    /**
     * Null until loadPayInfo gets a body; needsRecharge, downloadChapter and checkBalanceAndPay
     * dereference it.
     */
    private PayDialogRespBody payInfo;
    /**
     * Latest toggle task; startAutoBuyToggle cancels the previous one so only the newest applies
     * its result.
     */
    private AutoBuyToggleTask autoBuyTask;
    private View.OnClickListener autoBuyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (autoBuyBusy) return;
            startAutoBuyToggle();
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        panelView = inflater.inflate(R.layout.act_dia_chapter_pay_layout, container, false);
        ReaderUtils.setupNativeAd(activity, panelView);
        // Views must be found before readArguments, because the loadPayInfo callbacks write into
        // them.
        initViews();
        readArguments(getArguments());

        return panelView;
    }

    private void initViews() {
        priceText = (TextView) TextSpanHelper.findView(panelView, R.id.tv_price);
        chapterTypeText = (TextView) TextSpanHelper.findView(panelView, R.id.tv_chapter_type);
        balanceText = (TextView) TextSpanHelper.findView(panelView, R.id.tv_account_yue);
        accountDescText = (TextView) TextSpanHelper.findView(panelView, R.id.tv_account_desc);
        autoBuyIcon = (ImageView) TextSpanHelper.findView(panelView, R.id.iv_auto_buy);
        autoPayText = (TextView) TextSpanHelper.findView(panelView, R.id.tv_auto_pay);
        payButton = (TextView) TextSpanHelper.findView(panelView, R.id.tv_pay_btn);
        vipButton = (TextView) TextSpanHelper.findView(panelView, R.id.tv_accept_vip_btn);
        autoBuyLayout = (LinearLayout) TextSpanHelper.findView(panelView, R.id.ll_auto_buy);
        autoBuyLayout.setOnClickListener(autoBuyClickListener);
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The VIP button reports event "2062" with "2-1", distinct from the buy button's
                // "1-1"/"1-2" values.
                ReportTracker.report("2062", "2-1", bookId);
                Bundle bundle = new Bundle();
                bundle.putString("enterType","1");
                // Opens VIP with enterType "1" and request code 100; the recharge path uses code
                // 200, so the two results can be told apart.
                BridgeManager.getInstance().with(activity).open(VipBridge.VIP, bundle, 100, -1);
            }
        });
    }

    private void readArguments(Bundle arguments) {
        // Without arguments the ids stay null and no request is made.
        if(null != arguments){
            bookId = ReaderUtils.getBundleString(arguments,"bookId");
            chapterId = ReaderUtils.getBundleString(arguments, "chapterId");
            loadPayInfo(bookId, chapterId);
        }
    }

    public void checkRechargeResult() {
        // Type "0" refetches the balance after a recharge and buys if it now covers the price.
        checkBalanceAndPay("0");
    }

    public void checkVipResult() {
        // Type "1" checks only the account's vipFlag and opens the chapter; no purchase request is
        // sent.
        checkBalanceAndPay("1");
    }

    /**
     * Builds ChapterInfo from payInfo, so payInfo must be non-null. The callback ignores success:
     * it shelves the book only if it is absent, and the tip is shown only then, so an already
     * shelved book gets no toast.
     */
    private void downloadChapter(final String tip){
        ChapterInfo chapterInfo = new ChapterInfo(bookId, chapterId, payInfo
                .bookName, payInfo.authorName, payInfo.authorId, payInfo
                .coverUrl);
        BookOpener.getInstance().openChapter(context, chapterInfo, new BookOpener.ReadCallback() {
            @Override
            public void onResult(boolean success) {
                if (!BookOpener.getInstance().isOnShelf(bookId)) {
                    BookOpener.getInstance().addToShelf(bookId, payInfo.bookName, payInfo.authorName);
                    ToastUtils.showToast(tip);
                }
            }
        });
    }

    private void checkBalanceAndPay(final String type) {
        // Each failure branch below ends in showContent, which clears this loading state.
        showLoading();
        RequestInfo requestInfo = new RequestInfo(WebParamaters.GET_USER_ACCOUNT);
        // The account query carries no request body.
        NetworkRequest getBalanceRequest = new NetworkRequest(null, requestInfo, UserAccountRespBody.class);
        NetworkManager.getInstance().enqueueRequest(getBalanceRequest, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                UserAccountRespBody body = (UserAccountRespBody) response.getData();
                if (null != body) {
                    if(TextUtils.equals("1", type)){
                        if(TextUtils.equals("1", body.vipFlag)){
                            downloadChapter("VIP开通成功,已加入书架！");
                        }else {
                            ToastUtils.showToast("VIP开通失败！");
                            showContent();
                        }
                    }else {
                        // The balance label is refreshed before the comparison, so it shows the
                        // same figures the decision uses.
                        showBalance(body.tbCount,body.cashCouponCount);
                        // Pays when the fresh coins plus vouchers reach the price, as the server
                        // counts them; otherwise shows a recharge toast and restores the content.
                        if (NumberUtils.parseNumber(body.tbCount) + NumberUtils.parseNumber(body.cashCouponCount)
                                >= NumberUtils.parseNumber(payInfo.payCount)) {
                            // Example: tbCount "30" plus cashCouponCount "20" against payCount
                            // "50" gives 50 >= 50, so it pays; a price of "51" shows the recharge
                            // toast instead. autoBuy is read at the moment the reply arrives.
                            pay(payInfo.payType, payInfo.payCount, autoBuy ? "1" : "0");
                        } else {
                            ToastUtils.showToast("余额不足,请充值");
                            showContent();
                        }
                    }
                } else {
                    showContent();
                }
            }

            @Override
            public void onError(ErrorInfo error, Object vo) {
                ToastUtils.showToast(error.msg);
                showContent();
            }
        });
    }

    private void loadPayInfo(String bookId, String chapterId) {
        showLoading();
        PayDialogReqBody payDialogReqBody = new PayDialogReqBody();
        payDialogReqBody.bookid = bookId;
        payDialogReqBody.chapterid = chapterId;
        RequestInfo requestInfo = new RequestInfo(WebParamaters.GET_BUY_CHAPTER);
        NetworkRequest getChapterRequest = new NetworkRequest(payDialogReqBody, requestInfo, PayDialogRespBody.class);
        NetworkManager.getInstance().enqueueRequest(getChapterRequest, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                // payInfo is overwritten even with null; showContent runs either way, so a null
                // body leaves the views unfilled.
                payInfo = (PayDialogRespBody) response.getData();
                if (null != payInfo) {
                    showPayInfo(payInfo);
                }
                showContent();
            }

            @Override
            public void onError(ErrorInfo error, Object vo) {
                // Failure replaces the panel with the no-result view, carrying the server message.
                setNoResultText(error.msg);
                showNoResult();
            }
        });
    }

    private void startAutoBuyToggle(){
        if (null != autoBuyTask) {
            autoBuyTask.cancel(true);
            autoBuyTask = null;
        }
        autoBuyTask = new AutoBuyToggleTask();
        // Runs on TaskExecutor with a single null Void parameter.
        TaskExecutor.getInstance().execute(autoBuyTask, (Void)null);
    }

    private void updateAutoBuyIcon(){
        autoBuyIcon.setImageResource(autoBuy ?
                R.drawable.icon_pay_auto_buy_selected : R.drawable.icon_pay_auto_buy_unselected);
    }

    private void showPayInfo(final PayDialogRespBody info){
        // payType "1" labels the purchase as whole book ("整本"); any other value labels it as a
        // single chapter ("单章").
        TextSpanHelper.setText(chapterTypeText, "(", ")",TextUtils.equals("1", info.payType)? "整本":"单章");
        TextSpanHelper.setText(priceText, "价格: ", "铜币", info.payCount);
        updateAutoBuyVisibility(info);
        showBalance(info.tbCount, info.cashCouponCount);

        // The label reflects needRecharge when shown; the click listener rechecks it on every tap.
        TextSpanHelper.setText(payButton, "", "",needsRecharge()?"余额不足，充值并购买":"立即购买");
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(needsRecharge()){
                    Bundle bundle = new Bundle();
                    bundle.putString("enterType","4");
                    BridgeManager.getInstance().with(activity).open(RechargeBridge.RECHARGE, bundle, 200, -1);
                }else {
                    pay(info.payType, info.payCount, autoBuy?"1":"0");
                }
                // The click report follows the action; the display report below sends event
                // "2061".
                reportClick(true);
            }
        });
        reportClick(false);
    }

    private void updateAutoBuyVisibility(PayDialogRespBody info) {
        // Whole-book buys hide the switch, since buildCoinBuyBody sends no autoflag.
        boolean isWholePay = TextUtils.equals("1",info.payType);
        if(isWholePay){
            autoBuyLayout.setVisibility(View.GONE);
        }else {
            autoBuyLayout.setVisibility(View.VISIBLE);
            // When this returns true, autoBuy is reset to false and a toggle is started. The
            // toggle targets !false = true, so auto-buy is switched on at the server. Otherwise
            // the current server state is queried instead.
            if (ReaderUtils.updateChapterPayTag(bookId)) {
                autoBuy = false;
                startAutoBuyToggle();
            }else {
                checkAutoBuyStatus();
            }
        }
    }

    private void checkAutoBuyStatus() {
        TaskExecutor.getInstance().execute(new AutoBuyStateTask(), (Void) null);
    }

    private void reportClick(boolean clicked){
        // Event "2062" is a click and "2061" a display; the second value is "1-2" when a recharge
        // is needed and "1-1" otherwise.
        ReportTracker.report(clicked?"2062":"2061", needsRecharge()?"1-2":"1-1", bookId);
    }

    private void showBalance(String totalCoin,String totalCashCoupon){
        // Examples: "30" and "20" give "30铜币+20代金券"; an empty coin count with "20" gives "+20代金券";
        // both empty give an empty balance.
        StringBuilder balanceSb = new StringBuilder();
        if(!TextUtils.isEmpty(totalCoin)){
            balanceSb.append(totalCoin);
            balanceSb.append("铜币");
        }
        if(!TextUtils.isEmpty(totalCashCoupon)){
            balanceSb.append("+");
            balanceSb.append(totalCashCoupon);
            balanceSb.append("代金券");
        }
        TextSpanHelper.setText(balanceText, "余额: ", "",balanceSb.toString());
    }

    private boolean needsRecharge() {
        // Only the exact string "1" counts as needing a recharge; null or any other value means
        // the balance suffices.
        return TextUtils.equals("1", payInfo.needRecharge);
    }

    /**
     * 购买接口
     *
     * @param type 1整本、0单章
     * @param count 价格
     * @param autoBuy 自动购买
     */
    public void pay(String type, String count, String autoBuy) {
        boolean batch = TextUtils.equals("1",type);

        // The autoBuy argument is used only for single chapters; whole-book buys use the coin body
        // and drop it.
        BuyChapterReqBody bodyData = batch ?  buildCoinBuyBody(bookId, chapterId,count):
                buildVoucherBuyBody(bookId,chapterId,count,autoBuy);

        sendBuyChapterRequest(bodyData);
    }

    private void sendBuyChapterRequest(BuyChapterReqBody bodyData) {
        RequestInfo requestInfo = new RequestInfo(WebParamaters.BUY_CHAPTER);
        NetworkRequest buyRequest = new NetworkRequest(bodyData, requestInfo, BuyChapterRespBody.class);
        NetworkManager.getInstance().enqueueRequest(buyRequest, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                BuyChapterRespBody respBody = (BuyChapterRespBody) response.getData();
                if (null != respBody) {
                    // Only success "1" opens the chapter. A failure shows the server message, or a
                    // generic text when there is none. A null body shows nothing.
                    if (TextUtils.equals(respBody.success, "1")) {
                        downloadChapter("购买成功,已加入书架！");
                    } else if (!TextUtils.isEmpty(respBody.message)) {
                        ToastUtils.showToast(respBody.message);
                    } else {
                        ToastUtils.showToast("购买失败，请稍后再试!");
                    }
                }
                // Runs after every reply, including success, so the panel leaves loading while the
                // chapter opens.
                showContent();
            }

            @Override
            public void onError(ErrorInfo error, Object vo) {
                // Unlike checkBalanceAndPay, a network error here shows no toast.
                showContent();
            }
        });
    }

    /**
     * Whole-book body: sets only the start chapter, with logtype "qb", paymode "2" and paytype
     * "-2".
     */
    private BuyChapterReqBody buildCoinBuyBody(String bookId, String chapterId,String payCount) {
        BuyChapterReqBody bodyData = new BuyChapterReqBody();
        bodyData.bookid = bookId;
        bodyData.startcpid = chapterId;
        bodyData.amount = payCount;
        bodyData.logtype = "qb";
        bodyData.paymode = "2";
        bodyData.paytype = "-2";
        return bodyData;
    }

    /**
     * Single-chapter body: start and end chapter are the same id, with logtype "dz", paymode "1",
     * paytype "-3" and the auto-buy flag.
     */
    private BuyChapterReqBody buildVoucherBuyBody(String bookId, String chapterId,String payCount,String autoBuyFlag){
        BuyChapterReqBody bodyData = new BuyChapterReqBody();
        bodyData.bookid = bookId;
        bodyData.startcpid = chapterId;
        bodyData.endcpid = chapterId;
        bodyData.amount = payCount;
        bodyData.logtype = "dz";
        bodyData.paymode = "1";
        bodyData.paytype = "-3";
        bodyData.autoflag = autoBuyFlag;
        return bodyData;
    }

    /*
     * 自动购买状态查询
     */
    private class AutoBuyStateTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            // Stays false when the query throws, so a failed lookup shows auto-buy as off.
            boolean autoBuyState = false;
            try {
                autoBuyState = AccountApi.getAutoBuyFlag(bookId)
                        == 1 ? true : false;
            } catch (ErrorMsgException e) {
                e.printStackTrace();
            }

            return autoBuyState;
        }

        @Override
        protected void onPostExecute(Boolean state) {
            // Closes the host's loading dialog before the cancellation check, then drops the
            // result of a cancelled task.
            if (context instanceof DialogPayActivity) {
                ((DialogPayActivity) context).dismissLoading();
            }
            if (isCancelled()) return;
            autoBuy = state;
            updateAutoBuyIcon();
        }
    }

    /*
     * 自动购买状态切换
     */
    private class AutoBuyToggleTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Target value of the toggle, fixed as the inverse of autoBuy when the task starts.
         */
        private boolean state;
        private String errorMsg;
        /**
         * Set when the user dismisses the loading dialog; the server request still runs, but its
         * result is not applied.
         */
        private boolean cancelled = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Captured on the main thread before doInBackground, so later changes to autoBuy
            // cannot alter the target.
            state = !autoBuy;

            // The cancellable "setting" dialog is shown only when the host is a DialogPayActivity.
            if (context instanceof DialogPayActivity){
                ((DialogPayActivity) context).showLoading(context.getString(R.string
                                .txt_setting), true,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancelled = true;
                                autoBuyBusy = true;
                                // Redraws from the unchanged autoBuy, so the icon keeps the
                                // pre-toggle state.
                                updateAutoBuyIcon();
                                autoBuyBusy = false;
                            }
                        });
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean result = false;
            try {
                result = AccountApi.setAutoBuy(bookId, state);
            } catch (ErrorMsgException e) {
                e.printStackTrace();
                // A thrown error leaves result false, so onPostExecute leaves autoBuy unchanged.
                errorMsg = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (context instanceof  DialogPayActivity){
                ((DialogPayActivity) context).dismissLoading();
            }
            if (isCancelled()) return;

            // Example: autoBuy false, state true. If setAutoBuy returns true, autoBuy becomes true
            // and the selected icon shows. If it returns false, nothing changes. A dismissed
            // dialog only redraws the old state.
            autoBuyBusy = true;
            if(cancelled){
                updateAutoBuyIcon();
            }else if(result)  {
                autoBuy = state;
                updateAutoBuyIcon();
            }
            autoBuyBusy = false;
        }
    }
}

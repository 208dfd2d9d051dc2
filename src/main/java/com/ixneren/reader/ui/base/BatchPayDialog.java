/*
 * Lets a reader buy a range of chapters of one book in a single payment, inside the
 * loading/content/no-result frame of BaseLoadingFragment. createContentView inflates the panel and
 * prepares a two-column grid, then uses the "bookId" argument to request the purchasable batches;
 * the reply fills the grid and the coin balance. A tap on a batch either buys it at once or opens
 * the recharge screen. The host later calls checkRechargeResult or checkVipResult, which re-query
 * the account and continue from the stored choice. payInfo and selectedBatch are shared across
 * these callbacks, so the account checks and purchase callbacks rely on a batch list having loaded
 * and a batch having been tapped.
 */
package com.ixneren.reader.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.util.BookOpener;
import com.ixneren.reader.ui.util.DownloadServiceClient;
import com.ixneren.reader.ui.util.ListUtils;
import com.ixneren.reader.ui.util.NumberUtils;
import com.ixneren.reader.ui.util.ReaderUtils;
import com.ixneren.reader.ui.util.TextSpanHelper;
import com.ixneren.reader.ui.widget.PayLabelView;
import com.ixneren.reader.ui.widget.recycler.CommonAdapter;
import com.ixneren.reader.ui.widget.recycler.SpaceItemDecoration;
import com.ixneren.reader.ui.widget.recycler.ViewHolder;
import com.ixneren.readerapi.beans.entity.ChapterInfo;
import com.ixneren.readerapi.beans.reqBody.BuyChapterReqBody;
import com.ixneren.readerapi.beans.reqBody.PayDialogReqBody;
import com.ixneren.readerapi.beans.respBody.BatchPayChapterRespBody;
import com.ixneren.readerapi.beans.respBody.BuyChapterRespBody;
import com.ixneren.readerapi.beans.respBody.UserAccountRespBody;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkManager;
import com.ixneren.readerapi.network.NetworkRequest;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.ResponseCallback;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.iwanvi.common.bridge.BridgeManager;
import com.iwanvi.common.bridge.config.RechargeBridge;
import com.iwanvi.common.report.ReportTracker;
import com.iwanvi.common.utils.DensityUtil;
import com.iwanvi.common.utils.ToastUtils;

import java.util.List;

/**
 * 批量购买视图
 */
public class BatchPayDialog extends BaseLoadingFragment implements CommonAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private BatchPayAdapter adapter;
    private TextView copperText;

    private String bookId;
    /**
     * Last batch-list reply; its batchVoList backs the grid, and its book name, author and cover
     * feed the purchase-success and chapter-opening steps.
     */
    private BatchPayChapterRespBody payInfo;
    /**
     * Batch chosen by the last tap, reused after a recharge or VIP check to rebuild the same
     * purchase.
     */
    private BatchPayChapterRespBody.BatchVoListBean selectedBatch;
    private View panelView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        panelView = inflater.inflate(R.layout.act_dia_batch_pay_layout, container, false);
        ReaderUtils.setupNativeAd(activity, panelView);
        initViews();
        // Starts the network load; with a null argument Bundle no request is made.
        loadArguments(getArguments());
        return panelView;
    }

    private void initViews() {
        recyclerView = (RecyclerView) TextSpanHelper.findView(panelView, R.id.rv_pay_chapter);
        copperText = (TextView) TextSpanHelper.findView(panelView, R.id.tv_pay_copper);
        setupRecycler();
    }


    private void loadArguments(Bundle bundle) {
        if (bundle != null) {
            bookId = ReaderUtils.getBundleString(bundle, "bookId");
            loadBatchChapters(bookId, "");
        }
    }

    private void loadBatchChapters(String bookId, String chapterId) {
        // The spinner stays until one of the two callbacks below switches the view.
        showLoading();
        PayDialogReqBody payDialogReqBody = new PayDialogReqBody();
        payDialogReqBody.bookid = bookId;
        payDialogReqBody.chapterid = chapterId;
        RequestInfo req = new RequestInfo(WebParamaters.GET_BATCH_CHAPTER);
        NetworkRequest request = new NetworkRequest(payDialogReqBody, req, BatchPayChapterRespBody.class);
        NetworkManager.getInstance().enqueueRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse networkResponse) {
                payInfo = (BatchPayChapterRespBody) networkResponse.getData();
                if (payInfo != null && !ListUtils.isEmpty(payInfo.batchVoList)) {
                    showChapters(payInfo.batchVoList);
                    showBalance(payInfo.tbCount, payInfo.cashCouponCount);
                }

                // Runs even when the reply or its batch list is empty, leaving the grid and
                // balance as they were instead of showing the no-result panel.
                showContent();
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object o) {
                // An empty server message leaves the default no-result text in place.
                setNoResultText(errorInfo.msg);
                showNoResult();
            }
        });
    }

    /**
     * Example: tbCount "120" and cashCouponCount "5" give "120铜币+5代金券"; with tbCount empty the
     * text is "+5代金券", and with both empty an empty string is shown.
     */
    private void showBalance(String tbCount, String cashCouponCount) {
        StringBuilder balance = new StringBuilder();
        if (!TextUtils.isEmpty(tbCount)) {
            balance.append(tbCount).append("铜币");
        }
        if (!TextUtils.isEmpty(cashCouponCount)) {
            balance.append("+").append(cashCouponCount).append("代金券");
        }
        TextSpanHelper.setSpanText(copperText, "", "", balance.toString());
    }

    private void setupRecycler() {
        // 10dp and 20dp are converted to pixels for the decoration, which is given the same column
        // count of 2 as the grid.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        int verticalSpace = (int) DensityUtil.dpToPx(context, 10.0F);
        int horizontalSpace = (int) DensityUtil.dpToPx(context, 20.0F);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2, horizontalSpace, verticalSpace, false));
        recyclerView.setLayoutManager(layoutManager);
    }

    private void showChapters(List<BatchPayChapterRespBody.BatchVoListBean> batchVoList) {
        // The adapter is built on the first reply and registers this fragment as its click
        // listener; later replies only swap its data through setData.
        if (adapter == null) {
            adapter = new BatchPayAdapter(context, batchVoList);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(batchVoList, true);
        }
    }

    @Override
    public void onItemClick(Object o, View view, int position) {
        // position indexes payInfo.batchVoList, the same list object given to the adapter, so grid
        // cells and batches line up.
        if (!ListUtils.isEmpty(payInfo.batchVoList)) {
            selectedBatch = (payInfo.batchVoList.get(position));
            // With an empty coin balance string the tap does nothing.
            if (selectedBatch != null && !TextUtils.isEmpty(payInfo.tbCount)) {
                // The purchase starts directly when the coin balance reaches realPrice.
                // Otherwise the recharge screen opens with enterType "1" and request code 200.
                if (NumberUtils.parseNumber(payInfo.tbCount) >= NumberUtils.parseNumber(selectedBatch.realPrice)) {
                    // Example: a balance of 120 against a realPrice of 100 buys directly, while 80
                    // against 100 opens recharge instead.
                    buyChapter(buildBuyRequest(selectedBatch), selectedBatch);
                } else {
                    //跳转到充值界面
                    Bundle bundle = new Bundle();
                    bundle.putString("enterType", "1");
                    BridgeManager.getInstance().with(activity).open(RechargeBridge.RECHARGE, bundle, 200, -1);
                }
            }
        }
    }

    /**
     * Shows the spinner, then sends the purchase. Only a reply whose success is "1" continues to
     * the download and the reader; a failure message, a null reply or a network error returns to
     * the grid.
     */
    private void buyChapter(final BuyChapterReqBody request, final BatchPayChapterRespBody.BatchVoListBean batchVoListBean) {
        showLoading();
        RequestInfo info = new RequestInfo(WebParamaters.BUY_CHAPTER);
        NetworkRequest request1 = new NetworkRequest(request, info, BuyChapterRespBody.class);
        NetworkManager.getInstance().enqueueRequest(request1, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse networkResponse) {
                BuyChapterRespBody respBody = (BuyChapterRespBody) networkResponse.getData();
                if (respBody != null) {
                    if (TextUtils.equals(respBody.success, "1")) {
                        // Reports the purchase with the book id and the batch's chapter count.
                        ReportTracker.report("1531", "", bookId, batchVoListBean.chapterNum);

                        onBuySuccess();
                        // The reader opens at the batch's startChapterId, using book details from
                        // payInfo; the open result is ignored.
                        ChapterInfo chapterInfo = new ChapterInfo(bookId, batchVoListBean.startChapterId, payInfo.bookName, payInfo.author, payInfo.authorid, payInfo.coverUrl);
                        BookOpener.getInstance().openChapter(context, chapterInfo, new BookOpener.ReadCallback() {
                            @Override
                            public void onResult(boolean isRead) {
                            }
                        });
                    } else {
                        if (!TextUtils.isEmpty(respBody.message)) {
                            ToastUtils.showToast(respBody.message);
                        } else {
                            // Fallback text used when the server gives no message.
                            ToastUtils.showToast("购买失败，请稍后再试!");
                        }
                        showContent();
                    }
                } else {
                    showContent();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object o) {
                if (!TextUtils.isEmpty(errorInfo.msg)) {
                    ToastUtils.showToast(errorInfo.msg);
                }
                showContent();
            }
        });
    }

    /**
     * 购买章节成功后需要做的操作
     */
    private void onBuySuccess() {
        ToastUtils.showToast("购买完成，《" + payInfo.bookName + "》开始下载");
        final String bookid = payInfo.bookId;
        final String name = payInfo.bookName;
        final String author = payInfo.author;
        // vipFlag "0" downloads only when the book is not yet on the shelf. Any other value, null
        // included, always downloads, since TextUtils.equals treats null as unequal to "0".
        if (TextUtils.equals("0", payInfo.vipFlag)) {
            //非VIP
            if (!BookOpener.getInstance().isOnShelf(bookid)) {
                startDownloadBook(bookid, name, "true", author);
            }
        } else {
            //VIP
            startDownloadBook(bookid, name, "true", author);
        }
    }

    /**
     * Adds the book to the shelf before queueing its download with the cover URL from UrlManager.
     * auto "true" also shows the start-download tip, and callers in this class always pass "true".
     */
    private void startDownloadBook(String bookid, String name, String auto, String author) {
        if (auto != null && auto.equals("true")) {
            //弹出开始下载的提示toast
            ToastUtils.showToast(context.getResources().getString(R.string.txt_start_down_tip));
        }
        //加入书架
        BookOpener.getInstance().addToShelf(bookid, name, author);
        //请求下载
        DownloadServiceClient.getInstance().enqueueTask(bookid, name,
                UrlManager.getBookCoverImg(null, bookid),
                author);
    }

    /**
     * Range, count, discount and amount come from the tapped batch, and the book id from the field
     * set by loadArguments; logtype, paymode and paytype are fixed values sent on every batch
     * purchase.
     */
    private BuyChapterReqBody buildBuyRequest(BatchPayChapterRespBody.BatchVoListBean chapterBean) {
        BuyChapterReqBody request = new BuyChapterReqBody();
        request.bookid = bookId;
        request.startcpid = chapterBean.startChapterId;
        request.endcpid = chapterBean.endChapterId;
        request.cpnum = chapterBean.chapterNum;
        request.zk = chapterBean.discount;
        request.amount = chapterBean.realPrice;
        request.logtype = "pl";
        request.paymode = "1";
        request.paytype = "-3";
        return request;
    }

    /**
     * Each grid cell is a PayLabelView holding the chapter count, original price, real price and
     * discount.
     */
    static class BatchPayAdapter extends CommonAdapter<BatchPayChapterRespBody.BatchVoListBean> {

        public BatchPayAdapter(Context context, List<BatchPayChapterRespBody.BatchVoListBean> mDatas) {
            super(context, mDatas, R.layout.act_dia_batch_pay_item_layout);
        }

        @Override
        public void convert(ViewHolder holder, BatchPayChapterRespBody.BatchVoListBean batchVoListBean, int position) {
            PayLabelView payLabelView = (PayLabelView) holder.getView(R.id.plv_label);
            TextView firstRecharge = (TextView) holder.getView(R.id.tv_first_recharge);
            RelativeLayout rlRecharge = (RelativeLayout) holder.getView(R.id.rl_first_recharge);
            BatchPayChapterRespBody.BatchVoListBean voListBean = getItem(position);
            payLabelView.setLabelBgColor(R.color.label_bg_color);
            // Example: allbuy "1" with chapterNum "12" gives "全部未购(12)章". The first four
            // characters get one color, and indexes 4 to 9 (the bracketed count and the last
            // character) get the other.
            if (TextUtils.equals("1", voListBean.allbuy)) {
                String text = "全部未购(" + voListBean.chapterNum + ")章";
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4a4a4a")), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff53C4FF")), 4, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                payLabelView.getTextView().setText(style);
            } else {
                // Other batches show the count between "后" and "章" through setSpanText.
                TextSpanHelper.setSpanText(payLabelView.getTextView(), "后", "章", voListBean.chapterNum);
            }

            // Price, realPrice and discount are each optional: an empty value hides its part of
            // the label instead of showing a blank.
            if (!TextUtils.isEmpty(voListBean.price)) {
                payLabelView.setLeftText(voListBean.price, true);
                payLabelView.setLeftColor("#4A4A4A");
                payLabelView.setLeftVisiable(View.VISIBLE);
            } else {
                payLabelView.setLeftVisiable(View.GONE);
            }

            if (!TextUtils.isEmpty(voListBean.realPrice)) {
                // updateLayout only runs when the right-hand price is shown.
                payLabelView.setRightName(voListBean.realPrice + "铜币");
                payLabelView.setRightVisiable(View.VISIBLE);
                payLabelView.updateLayout();
            } else {
                payLabelView.setRightVisiable(View.GONE);
            }

            if (!TextUtils.isEmpty(voListBean.discount)) {
                payLabelView.setLabelVisiable(View.VISIBLE);
                payLabelView.setLabelName(voListBean.discount + "折");
            } else {
                payLabelView.setLabelVisiable(View.GONE);
            }

            // The first-recharge text is cleared and its row hidden in every cell, whatever the
            // data.
            TextSpanHelper.setText(firstRecharge, "", "");
            rlRecharge.setVisibility(View.GONE);
        }
    }

    /**
     * 开通VIP后查询账户状态
     */
    public void checkVipResult() {
        // Type "1" makes checkAccount test the VIP flag instead of the coin balance.
        checkAccount("1");
    }

    private void addBookAfterVip(final String message) {
        // Opens the first chapter of the last tapped batch. In the callback it shelves the book
        // and shows the message only if the book was not on the shelf already.
        ChapterInfo chapterInfo = new ChapterInfo(bookId, selectedBatch.startChapterId, payInfo.bookName, payInfo.author, payInfo.authorid, payInfo.coverUrl);
        BookOpener.getInstance().openChapter(context, chapterInfo, new BookOpener.ReadCallback() {
            @Override
            public void onResult(boolean isRead) {
                if (!BookOpener.getInstance().isOnShelf(bookId)) {
                    BookOpener.getInstance().addToShelf(bookId, payInfo.bookName, payInfo.author);
                    ToastUtils.showToast(message);
                }
            }
        });
    }

    /**
     * 充值后查询账户余额并继续购买
     */
    public void checkRechargeResult() {
        // An empty type sends checkAccount to the balance check and repeat purchase.
        checkAccount("");
    }

    /**
     * 请求服务器查询用户账户
     */
    private void checkAccount(final String type) {
        showLoading();

        RequestInfo requestInfo = new RequestInfo(WebParamaters.GET_USER_ACCOUNT);
        // The account query carries no request body.
        NetworkRequest request = new NetworkRequest(null, requestInfo, UserAccountRespBody.class);
        NetworkManager.getInstance().enqueueRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse networkResponse) {
                UserAccountRespBody respBody = (UserAccountRespBody) networkResponse.getData();
                if (respBody != null) {
                    if (TextUtils.equals("1", type)) {
                        //开通VIP付款
                        if (TextUtils.equals("1", respBody.vipFlag)) {
                            //添加到书架
                            addBookAfterVip("VIP开通成功,已加入书架！");
                        } else {
                            ToastUtils.showToast("VIP开通失败！");
                            showContent();
                        }
                    } else {
                        //购物支付
                        showBalance(respBody.tbCount, respBody.cashCouponCount);
                        // The new balance is compared with the chosen batch's price. payInfo
                        // itself is not updated.
                        if (NumberUtils.parseNumber(respBody.tbCount) >= NumberUtils.parseNumber(selectedBatch.realPrice)) {
                            // Example: after a recharge to 150, a selectedBatch with realPrice 100
                            // is bought at once with a freshly built request.
                            BuyChapterReqBody body = buildBuyRequest(selectedBatch);
                            buyChapter(body, selectedBatch);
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
            public void onError(ErrorInfo errorInfo, Object o) {
                // The error message is toasted as is, then the grid returns.
                ToastUtils.showToast(errorInfo.msg);
                showContent();
            }
        });
    }
}

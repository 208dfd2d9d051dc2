/*
 * Shows the signed-in user's VIP status and a two-column grid of purchasable VIP plans. onCreate
 * builds the title bar and views, reads the optional "enterType" extra, then loadData fills the
 * name and avatar from AccountManager and requests VIP info. On success the expiry text, card
 * background and plan list are bound and the content is revealed; on error a reload view appears.
 * Tapping a plan opens VipPayDialog with that plan. handleEnterType, given success, uses enterType
 * to reload, to refresh the account and then sign in and close, or to finish with RESULT_OK.
 * Message 4221 re-reads the cached account.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.base.WeakHandler;
import com.ixneren.reader.ui.pay.VipPayDialog;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ListUtils;
import com.ixneren.reader.ui.util.NumberUtils;
import com.ixneren.reader.ui.util.SignInManager;
import com.ixneren.reader.ui.util.TextSpanHelper;
import com.ixneren.reader.ui.widget.PayLabelView;
import com.ixneren.reader.ui.widget.recycler.CommonAdapter;
import com.ixneren.reader.ui.widget.recycler.SpaceItemDecoration;
import com.ixneren.reader.ui.widget.recycler.ViewHolder;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.beans.Account;
import com.ixneren.readerapi.beans.respBody.SimpleInfoRespBody;
import com.ixneren.readerapi.beans.respBody.VipRespBody;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkManager;
import com.ixneren.readerapi.network.NetworkRequest;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.ResponseCallback;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.iwanvi.common.activity.SlidingBackActivity;
import com.iwanvi.common.dialog.LoadingDialog;
import com.iwanvi.common.report.ReportTracker;
import com.iwanvi.common.utils.DensityUtil;
import com.iwanvi.common.utils.MessageCenter;
import com.iwanvi.common.view.CommLoadingNoResultLayout;
import com.iwanvi.common.view.TitleBarView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的VIP界面
 */
public class VipActivity extends SlidingBackActivity implements SwipeRefreshLayout.OnRefreshListener, CommonAdapter.OnItemClickListener {
    /**
     * The activity itself, kept for the adapter, the layout manager and home navigation from the
     * title bar.
     */
    private Context context;
    private LinearLayout contentLayout;
    private RelativeLayout vipBgLayout;
    private RelativeLayout vipTopLayout;
    private RecyclerView vipRecycler;
    private CircularImageView headImage;
    private TextView nameText;
    private TextView dateText;
    private TextView rechargeText;
    private ImageView lineImage;
    private VipListAdapter vipAdapter;
    /**
     * Latest plan list from the server; onItemClick indexes it with the adapter position, so it
     * must hold the same items the adapter shows.
     */
    private List<VipRespBody.VipListBean> vipList;
    private SwipeRefreshLayout refreshLayout;
    private CommLoadingNoResultLayout noResultLayout;
    /**
     * Null when the extra is missing, which handleEnterType treats like "0".
     */
    private String enterType;
    /**
     * Replaced by a new dialog on every plan tap.
     */
    private VipPayDialog payDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_vip_layout);
        context = this;
        initTitleBar();
        initViews();
        readEnterType();
        loadData();
        // Page view is reported once per creation, not on refresh or reload.
        ReportTracker.report("2063","1-1");
    }

    private void readEnterType() {
        // getExtras returns null when the activity was started without extras, leaving enterType
        // null.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("enterType")) {
            enterType = bundle.getString("enterType");
        }
    }

    private void loadData() {
        // Name and avatar come from the locally cached account at once; only the VIP section waits
        // for the network.
        showUserInfo();
        fetchVipList();
    }

    @Override
    protected Handler getMessageHandler() {
        // Wraps this activity in a VipHandler so received messages are handled against it.
        return new VipHandler(this);
    }

    static class VipHandler extends WeakHandler<VipActivity> {
        public VipHandler(VipActivity actual) {
            super(actual);
        }

        @Override
        protected void onMessageReceived(VipActivity actual, Message msg) {
            switch (msg.what) {
                // Only this code is handled; every other message is ignored.
                case 4221:
                    actual.showUserInfo();
                    break;
            }
        }
    }

    private void showUserInfo() {
        Account account = AccountManager.getInstance().getAccount();
        if (account != null) {
            TextSpanHelper.setText(nameText, "", account.getNickName());
            // The avatar is loaded only for a non-empty URL; otherwise the layout's default image
            // stays.
            if (!TextUtils.isEmpty(account.getHeadUrl())) {
                ImageLoader.getInstance().displayImage(account.getHeadUrl(), headImage, GlobalApp.getInstance().getAvatarOptions());
            }
        }
    }

    private void initTitleBar() {
        // mTitleBar is inherited from the base activity and is filled here before the listener is
        // attached.
        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBar.setLeftDrawable(R.drawable.common_selector_icon_back);
        mTitleBar.setRightDrawable(R.drawable.selector_btn_home);
        mTitleBar.setOnTitleBarClickListener(new TitleBarView.OnTitleBarClickListener() {
            @Override
            public void onLeftBtnClicked() {
                // Same exit path as the back key, so the caller always receives RESULT_OK.
                finishWithResult();
            }

            @Override
            public void onRightBtn1Clicked() {
                ScreenLauncher.openHome(context);
            }

            @Override
            public void onRightBtn2Clicked() {

            }

            @Override
            public void onTitleClicked() {

            }
        });
        setTitle("我的VIP");
        // The no-result view is bound here, before initViews and loadData, because fetchVipList
        // calls showLoading on it; reload repeats both account display and VIP fetch.
        noResultLayout = (CommLoadingNoResultLayout) findViewById(R.id.comm_no_result);
        noResultLayout.setOnCommNoResultListener(new CommLoadingNoResultLayout.OnNoResultListener() {
            @Override
            public void onReload() {
                loadData();
            }
        });
        noResultLayout.showLoading();
    }

    private void initViews() {
        initRefresh();
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        // Content stays hidden until the first successful VIP fetch.
        contentLayout.setVisibility(View.GONE);
        vipBgLayout = (RelativeLayout) findViewById(R.id.rl_vip_bg);
        headImage = (CircularImageView) findViewById(R.id.v_user_header);
        nameText = (TextView) findViewById(R.id.tv_user_name);
        dateText = (TextView) findViewById(R.id.tv_vip_date);
        lineImage = (ImageView) findViewById(R.id.iv_line_jine);
        rechargeText = (TextView) findViewById(R.id.tv_recharge_money);
        vipTopLayout = (RelativeLayout) findViewById(R.id.rl_vip_top);
        vipRecycler = (RecyclerView) findViewById(R.id.rv_vips);
        initRecycler();
    }

    private void initRefresh() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_content);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setDistanceToTriggerSync(100);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.common_color_53c4ff));
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped right away; loading progress is shown by the dialog and the
        // no-result layout instead.
        loadData();
        refreshLayout.setRefreshing(false);
    }

    /**
     * 获取VIP信息
     */
    private void fetchVipList() {
        noResultLayout.showLoading();
        RequestInfo requestInfo = new RequestInfo(WebParamaters.GET_MY_VIP);
        NetworkRequest request = new NetworkRequest(null, requestInfo, VipRespBody.class);
        LoadingDialog dialog = new LoadingDialog(this);
        NetworkManager.getInstance().enqueueRequestWithDialog(dialog, request, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                VipRespBody vipRespBody = (VipRespBody) response.getData();
                // A successful response without a body closes the screen.
                if (vipRespBody == null) {
                    finish();
                } else {
                    bindVipInfo(vipRespBody);
                    // The loading overlay is dismissed only after the data is bound, so the
                    // content never appears half filled.
                    noResultLayout.dismiss();
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object data) {
                // An error hides the content even if an earlier fetch had shown it, leaving only
                // the reload view.
                contentLayout.setVisibility(View.GONE);
                noResultLayout.showNoResult();
            }
        });
    }

    private void bindVipInfo(VipRespBody body) {

        // The field is replaced even when the new list is empty; in that case the adapter is left
        // as it was.
        vipList = body.vipList;
        if (!ListUtils.isEmpty(vipList)) {
            bindVipList(vipList);
        }
        // Only ifvip "1" counts as active: the end date is shown in white on the selected card,
        // while any other value, null included, shows the not-opened text in orange on the
        // unselected card.
        if (TextUtils.equals("1", body.ifvip)) {
            dateText.setText(body.vipEndDate);
            dateText.setTextColor(Color.WHITE);
            vipBgLayout.setBackgroundResource(R.drawable.icon_vip_card_selected);
        } else {
            dateText.setText("您还未开通VIP");
            dateText.setTextColor(Color.parseColor("#ffff9a3b"));
            vipBgLayout.setBackgroundResource(R.drawable.icon_vip_card_unselected);
        }
    }

    private void initRecycler() {
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(context, 2);
        // 15dp is converted to pixels for the current screen density before it becomes the grid
        // spacing.
        int itemSpace = (int) DensityUtil.dpToPx(context, 15.0F);
        vipRecycler.addItemDecoration(new SpaceItemDecoration(2, itemSpace, false));
        vipRecycler.setLayoutManager(mGridLayoutManager);
    }

    private void bindVipList(List<VipRespBody.VipListBean> vipList) {
        // The adapter is created on the first non-empty list; later lists replace its data through
        // setData.
        if (vipAdapter == null) {
            vipAdapter = new VipListAdapter(context, vipList);
            vipAdapter.setOnItemClickListener(this);
            vipRecycler.setAdapter(vipAdapter);
        } else {
            vipAdapter.setData(vipList, true);
        }
    }

    @Override
    public void onItemClick(Object item, View view, int position) {
        // The position is used directly as an index into vipList, so taps are ignored when the
        // list is null or empty.
        if (!ListUtils.isEmpty(vipList)) {
            VipRespBody.VipListBean vipBean = vipList.get(position);
            if (vipBean != null) {
                // The report carries the tapped plan's days value.
                ReportTracker.report("2063","2-1","",vipBean.days);
                payDialog = VipPayDialog.newInstance();
                Bundle bundle = new Bundle();
                // The plan travels in the dialog arguments under "vipBean", so VipListBean must be
                // Serializable.
                bundle.putSerializable("vipBean",vipBean);
                payDialog.setArguments(bundle);
                payDialog.show(this);
            }
        }
    }

    public void handleEnterType(boolean success) {
        if (success) {
            // A null, empty or "0" enterType reloads the page to show the new status; "1"
            // refreshes the account and then signs in and closes; any other value finishes with
            // RESULT_OK. A false success does nothing.
            if (TextUtils.isEmpty(enterType) || TextUtils.equals("0", enterType)) {
                loadData();
            } else if (TextUtils.equals("1", enterType)) {
                fetchSimpleInfo();
            } else {
                finishWithResult();
            }
        }
    }

    private void signInAndFinish() {
        Bundle bundle = getIntent().getExtras();
        // Without intent extras nothing is sent and the activity stays open; otherwise the refresh
        // flag is set, the extras are forwarded as the message object under code 4136, and the
        // screen closes.
        if (bundle != null) {
            SignInManager.getInstance().setRefreshRequired(true);
            Message message = Message.obtain();
            message.obj = bundle;
            message.what = 4136;
            MessageCenter.sendMessage(message);
            finish();
        }
    }

    public void fetchSimpleInfo() {
        RequestInfo requestInfo = new RequestInfo(WebParamaters.GET_SIMPLE_INFO);
        NetworkRequest request = new NetworkRequest(null, requestInfo, SimpleInfoRespBody.class);
        // Sent without a loading dialog; errors are ignored, so the screen simply stays open.
        NetworkManager.getInstance().enqueueRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                SimpleInfoRespBody respBody = (SimpleInfoRespBody) response.getData();
                // A null body skips both the account update and the sign-in message.
                if (respBody != null) {
                    saveAccount(respBody);
                    signInAndFinish();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object data) {
            }
        });
    }

    private void saveAccount(SimpleInfoRespBody respBody) {
        // A fresh Account is built from the response and replaces the stored one; numeric fields
        // arrive as strings and are converted with NumberUtils.parseNumber.
        Account account = new Account();
        account.setUid(NumberUtils.parseNumber(respBody.uid));
        account.setNickName(respBody.nickName);
        account.setUserName(respBody.userName);
        account.setTel(respBody.tel);
        account.setAmount(NumberUtils.parseNumber(respBody.amount));
        account.setEmail(respBody.email);
        account.setHeadUrl(respBody.headUrl);
        account.setVip(NumberUtils.parseNumber(respBody.vip));
        account.setIdSign(respBody.idSign);
        AccountManager.getInstance().setAccount(account);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {
        // RESULT_OK is set before finishing, so back, the title-left button and the non-numeric
        // enterType path all report success to the caller.
        setResult(RESULT_OK);
        finish();
    }

    class VipListAdapter extends CommonAdapter<VipRespBody.VipListBean> {
        public VipListAdapter(Context context, List<VipRespBody.VipListBean> list) {
            super(context, list, R.layout.act_vip_item_layout);
        }

        @Override
        public void convert(ViewHolder holder, VipRespBody.VipListBean itemData, int position) {
            PayLabelView payLabelView = (PayLabelView) holder.getView(R.id.plv_label);
            TextView firstRechargeText = (TextView) holder.getView(R.id.tv_first_recharge);
            RelativeLayout firstRechargeLayout = (RelativeLayout) holder.getView(R.id.rl_first_recharge);
            // The item is read again with getItem at this position, which holds the same element
            // passed as itemData.
            VipRespBody.VipListBean vipBean = getItem(position);

            // The plan's days value is shown with the day-unit suffix.
            TextSpanHelper.setText(payLabelView.getTextView(), "", "天", vipBean.days);
            // Original price is shown on the left in grey only when present; the side is hidden
            // otherwise.
            if (!TextUtils.isEmpty(vipBean.price)) {//显示原价
                payLabelView.setLeftText(vipBean.price, true);
                payLabelView.setLeftColor("#9E9E9E");
                payLabelView.setLeftVisiable(View.VISIBLE);
            } else {
                payLabelView.setLeftVisiable(View.GONE);
            }
            // The current price gets the coin-unit suffix, and updateLayout runs only after the
            // right text is set.
            if (!TextUtils.isEmpty(vipBean.realPrice)) {//显示现价
                payLabelView.setRightName(vipBean.realPrice + "铜币");
                payLabelView.setRightColor("#FF4859");
                payLabelView.setRightVisiable(View.VISIBLE);
                payLabelView.updateLayout();
            } else {
                payLabelView.setRightVisiable(View.GONE);
            }
            // The discount label gets its suffix and appears only when realDiscount is non-empty.
            if (!TextUtils.isEmpty(vipBean.realDiscount)) {//显示折扣
                payLabelView.setLabelVisiable(View.VISIBLE);
                payLabelView.setLabelName(vipBean.realDiscount + "折");
            } else {//不显示折扣
                payLabelView.setLabelVisiable(View.GONE);
            }
            // First-recharge text is cleared and its layout hidden for every item, so recycled
            // views never show stale text.
            TextSpanHelper.setText(firstRechargeText, "", "");
            firstRechargeLayout.setVisibility(View.GONE);
        }
    }
}

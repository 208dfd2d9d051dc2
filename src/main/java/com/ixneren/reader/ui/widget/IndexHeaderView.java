/*
 * The home screen's top area, made of three parts: a three-page pager (task, book and recent
 * views), a sign-in panel and a notice strip. Construction inflates the layout, builds the pager
 * from a fixed position-to-view map, adds an ad listener and requests notice ads of type 4. Those
 * ads reach setNotice through generalizeListener. Sign-in data comes from SignInManager only after
 * the host calls registerListeners. onSignInData then feeds setSignInStatus, and account changes
 * trigger a reload. Content changes are reported through OnIndexHeaderListener, and page selection
 * through OnFirstPositionListener and report events.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.generalize.AdManager;
import com.ixneren.generalize.beans.AdBean;
import com.ixneren.generalize.beans.RankBookInfo;
import com.ixneren.reader.ui.ScreenLauncher;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.RewardUnitResolver;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.SignInManager;
import com.ixneren.reader.ui.widget.header.HeaderBookView;
import com.ixneren.reader.ui.widget.header.HeaderPageTransformer;
import com.ixneren.reader.ui.widget.header.HeaderRecentView;
import com.ixneren.reader.ui.widget.header.HeaderRefreshable;
import com.ixneren.reader.ui.widget.header.HeaderTaskView;
import com.ixneren.readerapi.account.ReaderSyncManager;
import com.ixneren.readerapi.beans.CalendarInfo;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.SignInData;
import com.ixneren.readerapi.network.UrlManager;
import com.iwanvi.common.report.ReportTracker;
import com.iwanvi.common.utils.AppLog;
import com.iwanvi.common.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页上方的区域.
 */

public class IndexHeaderView extends LinearLayout implements View.OnClickListener, SignInManager.OnSignInListener
        , ReaderSyncManager.AccountListener {

    private ViewPager contentPager;
    /**
     * Keys 0–2 map to the task, book and recent pages. The adapter takes its count and views from
     * this map.
     */
    private Map<Integer, View> pageViews;
    private HeaderTaskView taskView;
    private HeaderBookView bookView;
    private HeaderRecentView recentView;
    private HeaderPagerAdapter pagerAdapter;

    private OnIndexHeaderListener indexHeaderListener;
    public interface OnIndexHeaderListener {
        /**
         * Fired after the sign-in panel or the notice strip changes, so the host can react to the
         * new content.
         */
        void onDataChanged();
    }
    public void setOnIndexHeaderListener(OnIndexHeaderListener onIndexHeaderListener) {
        this.indexHeaderListener = onIndexHeaderListener;
    }

    // 签到
    private RelativeLayout signInLayout;
    private TextView signInStatusView;
    private TextView rewardMsgView;

    // 公告
    private AutoTextView noticeView;
    private List<AdBean> noticeList;
    /**
     * Key returned by the notice ad request.
     */
    private String noticeKey;

    // 全局翻页监听
    public OnFirstPositionListener firstPositionListener;
    public interface OnFirstPositionListener {
        void onFirstPageChanged(boolean first);
    }
    public void setOnFirstPositionListener(OnFirstPositionListener listener) {
        this.firstPositionListener = listener;
    }

    public IndexHeaderView(Context context) {
        this(context, null);
    }

    public IndexHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public IndexHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        AppLog.info("IndexHeaderView", "onSizeChanged w = " + w + " oldw = " + oldw);
        // Each resize resets the minimum width to the screen width, the first element of the size
        // pair.
        setMinimumWidth(DensityUtil.getScreenSize().first);
    }

    private void initView() {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.common_bg_index_header);
        setClipChildren(false);
        // The layout is inflated into this view, so the findViewById calls below find its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.wgt_index_header_layout, this);

        contentPager = (ViewPager) findViewById(R.id.vp_content);
        // initPager sets the adapter and listeners. initContentPager runs later and only adjusts
        // margins, transform, clipping and size.
        initPager();

        // 右部-签到
        initSignInViews();

        // 底部-公告
        noticeView = (AutoTextView) findViewById(R.id.index_header_notice);
        AdManager.getInstance().addAdListener(generalizeListener);
        // Requests ad type 4, the only type generalizeListener passes on to setNotice.
        noticeKey = AdManager.getInstance().requestAds(new int[] { 4 });

        initContentPager();
    }

    // 初始化ViewPager
    private void initPager() {
        initPages();

        pagerAdapter = new HeaderPagerAdapter(pageViews);
        contentPager.setAdapter(pagerAdapter);
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only selection is handled: it notifies the first-page listener and sends a
                // report. Scroll callbacks do nothing.
                notifyFirstPosition(position);
                // 上报
                reportTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initPages() {
        taskView = new HeaderTaskView(getContext());
        bookView = new HeaderBookView(getContext());
        recentView = new HeaderRecentView(getContext());

        // Each call builds new page views. The adapter created in initPager holds this map.
        pageViews = new HashMap<>();
        pageViews.put(0, taskView);
        pageViews.put(1, bookView);
        pageViews.put(2, recentView);
    }

    public void refresh() {
        if (taskView != null) taskView.refreshData();
        if (bookView != null) bookView.refreshData();
        if (recentView != null) recentView.refreshData();
        // The existing pages stay in place; the refreshData calls above update their content.
        if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a recent book through the activity when it is tapped. This does nothing if the pages
     * were not built.
     */
    public void bindRecentClick(final IndexActivity activity) {
        if (recentView != null) {
            recentView.setOnItemClickListener(new HeaderRecentView.OnItemClickListener() {
                @Override
                public void onItemClick(ShelfItemBook book) {
                    activity.openBook(book);
                }
            });
        }
    }

    private void reportTab(int position) {
        // Positions 0–2 send event "2064" with "1-1" to "1-3". Any other position sends nothing.
        switch (position) {
            case 0:
                ReportTracker.report("2064", "1-1");
                break;
            case 1:
                ReportTracker.report("2064", "1-2");
                break;
            case 2:
                ReportTracker.report("2064", "1-3");
                break;
        }
    }

    // 通知首页第一个位置改变
    private void notifyFirstPosition(int position) {
        if (firstPositionListener != null) {
            firstPositionListener.onFirstPageChanged(position == 0);
        }
    }

    /**
     *  初始化viewPager
     */
    private void initContentPager() {
        AppLog.info("Build", " Build.MODEL =" + Build.MODEL);
        int screenWidth = GlobalApp.getInstance().getScreenWidth();
        // The page gap is 15/360 of the screen width, e.g. 45 px on a 1080 px screen.
        contentPager.setPageMargin(screenWidth * 15 / 360);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        contentPager.setPageTransformer(false, new HeaderPageTransformer());
        // Clipping is turned off so the neighbouring pages stay visible beside the current one, in
        // the page margins.
        contentPager.setClipChildren(false);
        contentPager.setClipToPadding(false);

        // With only three pages, a limit of 3 keeps every page attached while swiping.
        contentPager.setOffscreenPageLimit(3);

        // The width is the screen minus 18 dp and 15 dp on each side. At density 3 on a 1080 px
        // screen that gives 1080 − 108 − 90 = 882 px.
        layoutParams.width = (int) (GlobalApp.getInstance().getScreenWidth()
                - DensityUtil.dpToPx(getContext(), 18f) * 2
                - DensityUtil.dpToPx(getContext(), 15f) * 2);
        layoutParams.height = (int) DensityUtil.dpToPx(getContext(), 120f);
        layoutParams.topMargin = (int) DensityUtil.dpToPx(getContext(), 24f);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentPager.setLayoutParams(layoutParams);

        contentPager.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Every page, when added to the pager, starts at 80% height and 80% opacity.
                child.setScaleY(0.8f);
                child.setAlpha(0.8f);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });
    }

    /**
     * @return true 表示当前为第一页
     */
    public boolean isFirstPage() {
        // Also true while the pager does not exist, so callers treat that case as the first page.
        return contentPager == null || contentPager.getCurrentItem() == 0;
    }

    // 初始化签到布局
    private void initSignInViews() {
        rewardMsgView = (TextView) findViewById(R.id.index_tv_reward_msg);
        signInStatusView = (TextView) findViewById(R.id.index_tv_today_signin_status);
        signInLayout = (RelativeLayout) findViewById(R.id.index_sign_in_rlyt);

        signInStatusView.setBackgroundResource(R.drawable.bg_text_index_sign_in);
        signInLayout.setOnClickListener(this);
    }

    // 注销签到监听
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The sign-in and account listeners (added in registerListeners) and the notice listener
        // (added in initView) are removed here.
        SignInManager.getInstance().removeSignInListener(this);
        ReaderSyncManager.getInstance().removeAccountListener(this);
        AdManager.getInstance().removeAdListener(generalizeListener);
    }

    @Override
    public void onLogin() {
        // Sign-in data is reloaded so the panel matches the account that is now active.
        SignInManager.getInstance().loadSignInData(false);
    }

    @Override
    public void onLogout() {
        SignInManager.getInstance().loadSignInData(false);
    }

    /**
     * The constructor does not subscribe to sign-in or account events. The host must call this
     * method, and the load it starts delivers its result to onSignInData.
     */
    public void registerListeners() {
        ReaderSyncManager.getInstance().addAccountListener(this);
        SignInManager.getInstance().addSignInListener(this);
        SignInManager.getInstance().loadSignInData(false);
    }

    public void onVisible() {

    }

    @Override
    public void onSignInData(SignInData data) {
        // Null data is ignored, so the panel keeps its last state.
        if (data != null) {
            setSignInStatus(data);
        }
    }

    // 设置签到数据
    public void setSignInStatus(SignInData signInData) {
        AppLog.debug("devlog", "setSignInStatus: 设置签到状态>>>>>>>>>>>>>>>>>");
        String status = "";
        String reservationState = "";
        SignInData data;
        // A null argument falls back to the data cached in SignInManager.
        if (signInData == null) {
            data = SignInManager.getInstance().getSignInData();
        } else {
            data = signInData;
        }
        // Both status strings are used only when both are non-empty; otherwise both stay empty.
        if(!TextUtils.isEmpty (SignInManager.getInstance().getSignInStatus ())&&!TextUtils.isEmpty (SignInManager.getInstance().getReservationStatus ())){
            status = SignInManager.getInstance().getSignInStatus ();
            reservationState =SignInManager.getInstance().getReservationStatus ();
        }
        CalendarInfo todayInfo = null;
        CalendarInfo tomorrowInfo = null;
        String reward = "";
        // 获取当日及次日礼包
        if(SignInManager.getInstance().getTodayCalendarInfo ()!=null&&SignInManager.getInstance().getTomorrowCalendarInfo ()!=null){
            // Both days' calendar entries must be present; otherwise both stay null and no reward
            // text is shown.
            todayInfo=SignInManager.getInstance().getTodayCalendarInfo ();
            tomorrowInfo=SignInManager.getInstance().getTomorrowCalendarInfo ();
        }
        // 未签到 或者 当日未预约签到
        if((status.equals (SignInManager.EnumSignInStatus.SING_NO.getStatus ()))
                ||(status.equals (SignInManager.EnumSignInStatus.SING_RESERVATION_NO.getStatus ()))){
            // Not signed in yet, or not reserved for today: the panel shows today's reward and a
            // sign-in-now button.
            signInLayout.setVisibility(View.VISIBLE);
            // 展示当日签到奖励
            if (todayInfo != null) {
                if (!TextUtils.isEmpty(todayInfo.getGitfbagName())) {
                    try {
                        // An empty unit means no reward text is set. Otherwise the text is
                        // multiple × money followed by the unit, so multiple 2 and money 50 give
                        // "100" and then the unit.
                        reward = RewardUnitResolver.resolveUnit(todayInfo.getGitfbagName());
                        if (!TextUtils.isEmpty(reward)){
                            reward=todayInfo.getGitfMultiple() * todayInfo.getGitfbagMoney() + reward;
                            rewardMsgView.setText(GlobalApp.getInstance().getString(R.string.txt_sign_in_todays_reward,reward));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    signInStatusView.setText(GlobalApp.getInstance().getString(R.string.txt_sign_in_now));
                    signInStatusView.setBackgroundResource(R.drawable.bg_text_index_sign_in);
                }
            }
            if (indexHeaderListener != null) {
                indexHeaderListener.onDataChanged();
            }
        }else {
            signInLayout.setVisibility(View.VISIBLE);
            // Already signed in: the panel shows tomorrow's reward if it is known, then either the
            // missed-day count or the total days signed.
            if (reservationState.equals(SignInManager.EnumSignInStatus.SING_RESERVATION_NO.getStatus())) {
                rewardMsgView.setText(GlobalApp.getInstance().getString(R.string.txt_sign_in_yes_today));
                if (tomorrowInfo != null) {
                    if (!TextUtils.isEmpty(tomorrowInfo.getGitfbagName())) {
                        rewardMsgView.setText(GlobalApp.getInstance().getString(R.string.txt_sign_in_tomorrow_reward,tomorrowInfo.getGitfbagName()));
                    }
                }
                // An empty or missing unSignDay counts as no missed day; otherwise it must be
                // numeric, or Integer.parseInt throws NumberFormatException.
                if (!TextUtils.isEmpty(data.getUnSignDay()) && Integer.parseInt(data.getUnSignDay())>0) {
                    // 将漏签天数设置
                    signInStatusView.setBackgroundResource(R.drawable.bg_text_index_sign_in);
                    // A positive missed-day count uses the highlighted background. Otherwise the
                    // total is shown on a transparent background.
                    signInStatusView.setText(getResources().getString(R.string.txt_sign_in_leakage_check, data.getUnSignDay()));
                } else {
                    if(!TextUtils.isEmpty(data.getTotalSignDay())){
                        signInStatusView.setText(GlobalApp.getInstance().getString(R.string.txt_sign_in_continuous_sign_in,data.getTotalSignDay()));
                        signInStatusView.setBackgroundResource(R.drawable.transparent_background);
                    }
                }
            } else {
                signInLayout.setVisibility(View.VISIBLE);
                // Any other reservation state shows the reservation prompt and button text.
                rewardMsgView.setText(GlobalApp.getInstance().getString(R.string.txt_sign_in_reservation));
                signInStatusView.setText(GlobalApp.getInstance().getString(R.string.txt_sign_in_reservation_now));
            }

            if (indexHeaderListener != null) {
                indexHeaderListener.onDataChanged();
            }
        }
    }

    /**
     * A null or empty list hides the strip and drops the stored list. Otherwise the same list is
     * refilled with only the "DM" ads, and a show is reported for each one. The strip stays
     * visible even when no "DM" ads remain.
     */
    private void setNotice(List<AdBean> list) {
        if (list == null || list.isEmpty()) {
            if (noticeList != null) {
                noticeList.clear();
                noticeList = null;
            }

            noticeView.setData(noticeList);
            noticeView.setVisibility(GONE);
        } else {
            if (noticeList == null) {
                noticeList = new ArrayList<>();
            } else {
                noticeList.clear();
            }

            for (AdBean bean : list) {
                if ("DM".equals(bean.getAdType())) {
                    noticeList.add(bean);
                    AdManager.getInstance().reportShow(bean.getAdId(), bean.getAdKey());
                }
            }

            noticeView.setData(noticeList);
            noticeView.setVisibility(VISIBLE);
        }

        if (indexHeaderListener != null) {
            indexHeaderListener.onDataChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The tag type is checked first. An AdBean goes to AdManager and a RankBookInfo opens the
        // book's detail page. Only untagged views fall through to the id switch.
        if (v.getTag() != null && v.getTag() instanceof AdBean) {
            // 公告,推广等广告点击事件
            AdBean adBean = (AdBean) v.getTag();
            AdManager.getInstance().handleClick(v.getContext(), adBean);
        } else if (v.getTag() != null && v.getTag() instanceof RankBookInfo) {
            // 排行榜
            RankBookInfo bookInfo = (RankBookInfo) v.getTag();
            ScreenLauncher.openUrl(v.getContext(), UrlManager.getBookDetailUrl(bookInfo.getBookId()));
        } else {
            switch (v.getId()) {
                case R.id.index_sign_in_rlyt:
                    ScreenLauncher.openSignIn(v.getContext());
                    ReportTracker.report("2031", "");
                    break;
            }
        }
    }

    private AdManager.AdListener generalizeListener = new AdManager.AdListener() {
        @Override
        public void onAdsLoaded(String key, int adtype, List<AdBean> adList) {
            // 公告通知
            if (adtype == 4) {
                setNotice(adList);
            }
        }

        @Override
        public void onAdsFailed(String key) {
        }

        @Override
        public void onRankBooksLoaded(List<RankBookInfo> list) {
        }
    };

    /**
     * Serves the same view instances from the map each time, so a page's state survives being
     * removed and added again.
     */
    class HeaderPagerAdapter extends PagerAdapter {
        private Map<Integer, View> views;

        public HeaderPagerAdapter(Map<Integer, View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // Always 3, the size of the map filled in initPages.
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are returned as their own key objects, so identity comparison is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View childView = views.get(position);
            // Each time a page is instantiated it reloads its data.
            if (childView instanceof HeaderRefreshable) {
                ((HeaderRefreshable) childView).refreshData();
            }
            container.addView(childView,0);
            return childView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View childView = views.get(position);
            // The view is looked up again by position. It is the same instance that
            // instantiateItem returned.
            if (childView != null) {
                ((ViewPager) container).removeView(childView);
            }
        }
    }
}

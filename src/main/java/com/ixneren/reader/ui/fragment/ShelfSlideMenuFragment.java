/*
 * Runs the bookshelf's left slide menu: the user header, coin balance, medal icons, a list of task
 * entries and one help entry. Menu data is shown first from the in-memory body, else from a
 * network cache, else from a bundled JSON asset, and is then refreshed from the task center.
 * applyMenuData copies the left entries into leftTasks, which the adapter reads. Red-dot states
 * are cached by fetchRedDots and broadcast as message 4222. MenuHandler, on the main looper, then
 * calls applyRedDotStates, which writes per-task versions and flags into preferences that the
 * adapter, updateTaskRedDot and onItemClick read.
 */
package com.ixneren.reader.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.ScreenLauncher;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.SettingsActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ReaderUtils;
import com.ixneren.reader.ui.util.TaskWelfUtils;
import com.ixneren.reader.ui.view.BaseFragment;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.beans.Account;
import com.ixneren.readerapi.beans.entity.TaskCenterInfo;
import com.ixneren.readerapi.beans.entity.TaskRedDot;
import com.ixneren.readerapi.beans.respBody.TaskCenterRespBody;
import com.ixneren.readerapi.beans.respBody.TaskRedDotRespBody;
import com.ixneren.readerapi.beans.respBody.TaskRefreshRespBody;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkCache;
import com.ixneren.readerapi.network.NetworkManager;
import com.ixneren.readerapi.network.NetworkRequest;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.ResponseCallback;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.iwanvi.common.CommonApp;
import com.iwanvi.common.bridge.BridgeManager;
import com.iwanvi.common.network.CommUrlManager;
import com.iwanvi.common.network.CommonParams;
import com.iwanvi.common.report.EventReporter;
import com.iwanvi.common.report.LogItem;
import com.iwanvi.common.report.ReportTracker;
import com.iwanvi.common.report.TaskMedalDao;
import com.iwanvi.common.report.TaskMedalTable;
import com.iwanvi.common.update.AppUpdateManager;
import com.iwanvi.common.utils.AppLog;
import com.iwanvi.common.utils.AssetUtils;
import com.iwanvi.common.utils.DensityUtil;
import com.iwanvi.common.utils.GsonUtils;
import com.iwanvi.common.utils.MessageCenter;
import com.iwanvi.common.utils.PrefsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The fragment is also the list's item-click listener. The click position indexes leftTasks, the
 * same list the adapter reads.
 */
public class ShelfSlideMenuFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Backing list of the ListView adapter. It is refilled in place (clear, then addAll), so the
     * adapter keeps the same reference. It is set to null in onDestroy.
     */
    private List<TaskCenterInfo> leftTasks = new ArrayList();
    /**
     * Bottom entries from the latest menu data. Only the first one is used, as the help entry.
     */
    private List<TaskCenterInfo> bottomTasks;

    private ListView listView;
    private ImageView vipView;
    private TextView userNameView;
    private ImageView userHeaderView;
    private MenuAdapter adapter;
    private Account account;
    private LayoutInflater inflater;
    private View rootView;
    private LinearLayout userLayout;
    private TextView moneyText;
    private LinearLayout goldsLayout;
    private Handler handler;
    //帮助入口
    private ImageView helpDotView;
    private TextView helpText;
    private RelativeLayout helpLayout;
    /**
     * The host, kept only when it is an IndexActivity. It is used to build views, read assets,
     * report events and toggle the host's menu red dot. It is null before attach and after
     * onDestroy.
     */
    private IndexActivity activity;
    /**
     * Menu body last applied. Null means the next loadMenuData first tries the cache and then the
     * bundled asset. Message 4221 clears it.
     */
    private TaskCenterRespBody menuData;
    private TaskRedDotRespBody redDotData;
    /**
     * Medal records: refreshGoldIcons queries them to choose icons, and markCompletedTasks inserts
     * them.
     */
    private TaskMedalDao taskMedalStore;

    /**
     * Shown when GlobalApp reports a new setting tip, or when AppUpdateManager.MSG_UPDATE arrives.
     */
    private View sysSettingTipView;

    /**
     * Known menu titles with their local icons. Menu entries are matched to these by exact title
     * text, both for the adapter's icon and for click report codes. An entry with any other title
     * gets neither.
     */
    private enum SlideMenuItem {
        VIP("至尊VIP", R.drawable.icon_sliding_vip),
        RECHARGE("充值好礼", R.drawable.icon_sliding_recharge),
        VOUCHER("代金券", R.drawable.icon_sliding_voucher),
        SIGN_DAY("每日签到", R.drawable.icon_sliding_sign_day),
        TASK_WELF("任务福利", R.drawable.icon_sliding_task_welf),
        RECHARGE_RECORD("充值记录", R.drawable.icon_sliding_recharge_record),
        SHOPPING("消费记录", R.drawable.icon_sliding_shopping_record),
        GIFT_CENTER("礼品中心", R.drawable.icon_sliding_gift_center),
        ;

        private String title;
        private int iconRes;

        SlideMenuItem(String title, int icon) {
            this.title = title;
            this.iconRes = icon;
        }

        public String getTitle() {
            return title;
        }

        public int getIconRes() {
            return iconRes;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with MessageCenter lets broadcasts 4221, 4222, 4229 and MSG_UPDATE reach
        // this fragment. onDestroy removes the handler again.
        handler = new ShelfSlideMenuFragment.MenuHandler(this);
        MessageCenter.addHandler(handler);
        taskMedalStore = TaskMedalDao.getInstance(getContext());
        TaskWelfUtils.isTaskCenterCached();
        // 还原侧滑缓存标记
        PrefsHelper.getInstance().putLong("slide_use_cache_key", 0L);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both attach overloads keep the host only when it is an IndexActivity. Otherwise activity
        // stays null, and createGoldIcon later tries getActivity and getContext instead.
        if (context instanceof IndexActivity) {
            activity = (IndexActivity) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IndexActivity) {
            this.activity = (IndexActivity) activity;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Looks up views in rootView and wires their listeners. It runs on every onCreateView,
     * including when rootView is reused. adjustStatusBarHeight at the end converts dp through
     * activity, so attach must have set it.
     */
    private void initViews() {
        // Kept in a field because MenuAdapter.getView inflates rows with it.
        inflater = getActivity().getLayoutInflater();
        sysSettingTipView = rootView.findViewById(R.id.v_sys_setting_tip);
        boolean hasSetting = GlobalApp.getInstance().hasNewSettingTip();
        sysSettingTipView.setVisibility(hasSetting ? View.VISIBLE : View.GONE);
        listView = rootView.findViewById(R.id.slide_ad_list_content);
        adapter = new ShelfSlideMenuFragment.MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        userNameView = rootView.findViewById(R.id.txt_user_name);
        userHeaderView = rootView.findViewById(R.id.v_user_header);
        vipView = rootView.findViewById(R.id.v_img_vip);
        // 帮助入口
        helpText = rootView.findViewById(R.id.tv_help);
        helpDotView = rootView.findViewById(R.id.iv_help_dot);
        helpLayout = rootView.findViewById(R.id.rl_help);

        // The settings row and its label share one listener, so a tap on either reports and opens
        // settings.
        rootView.findViewById(R.id.rl_setting).setOnClickListener(settingsClickListener);
        rootView.findViewById(R.id.tv_setting).setOnClickListener(settingsClickListener);

        moneyText = rootView.findViewById(R.id.txt_user_mony);
        goldsLayout = rootView.findViewById(R.id.txt_user_golds);
        // 用户信息
        userLayout = rootView.findViewById(R.id.v_user);
        // Three targets open the user center. Only the header and VIP badge taps report the event
        // first.
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserCenter();
            }
        });
        userHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportTracker.reportLog(new LogItem("2201", "1-1"));
                openUserCenter();
            }
        });
        vipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportTracker.reportLog(new LogItem("2201", "1-1"));
                openUserCenter();
            }
        });
        adjustStatusBarHeight();
    }

    /**
     * Does nothing until menu data with a non-empty userCenter has been applied. Data from the
     * bundled asset has this URL already passed through resolveUrl.
     */
    private void openUserCenter() {
        if (menuData != null && !TextUtils.isEmpty(menuData.userCenter)) {
            ScreenLauncher.openUrl(getContext(), menuData.userCenter);
        }
    }

    // 更新帮助入口信息
    private void updateHelpEntry() {
        // Only the first bottom task is used. Its showRedDot, which applyRedDotStates may
        // overwrite, must equal "1" to show the dot, and INVISIBLE keeps the dot's space in the
        // layout. The click listeners are attached only in this branch, where the list has at
        // least one entry.
        if (bottomTasks != null && bottomTasks.size() > 0) {
            helpText.setText(bottomTasks.get(0).name);
            helpDotView.setVisibility(TextUtils.equals("1", bottomTasks.get(0).showRedDot) ? View.VISIBLE : View.INVISIBLE);
            helpLayout.setOnClickListener(helpClickListener);
            helpText.setOnClickListener(helpClickListener);
            helpLayout.setVisibility(View.VISIBLE);
            helpText.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
        } else {
            helpText.setVisibility(View.GONE);
            helpLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_line).setVisibility(View.GONE);
        }
    }

    /**
     * The top block's height is 60dp, plus the status bar height below Lollipop. For example, if
     * 60dp is 180px and the status bar is 72px, older versions get 252px and newer ones get 180px.
     */
    private void adjustStatusBarHeight() {
        View statusBarView = rootView.findViewById(R.id.status_bar_height);
        int height;
        height = (int) DensityUtil.dpToPx(activity, 60f);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            height += DensityUtil.getStatusBarHeight(activity);
        }
        statusBarView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Name and avatar come from the account field, but the VIP badge is read from AccountManager's
     * current account. A null field skips all three updates. Clearing the bitmap hides the badge
     * for non-VIP users.
     */
    private void refreshAccountInfo() {
        if (account != null) {
            userNameView.setText(account.getNickName());
            AppLog.log("Account", "account url:" + account.getHeadUrl());
            ImageLoader.getInstance().displayImage(account.getHeadUrl(), userHeaderView, GlobalApp.getInstance().getAvatarOptions());
            if (AccountManager.getInstance().getAccount().isVip()) {
                vipView.setImageResource(R.drawable.icon_account_level_vip);
            } else {
                vipView.setImageBitmap(null);
            }
        }
    }

    /**
     * Redraws account, help entry and list from the current fields. The adapter null check covers
     * calls made before initViews.
     */
    private void refreshUi() {
        refreshAccountInfo();
        updateHelpEntry();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the medal strip from scratch, adding up to three icons in a fixed order: new, day,
     * week. The new-task icon needs only a stored record of its type. The day and week icons also
     * need queryTaskMedals, with the given calendar field and offset, to return a non-empty list.
     */
    public void refreshGoldIcons() {

        // Clearing first matters because this runs on every applyMenuData and on messages 4221 and
        // 4229. Without it, icons would pile up as duplicates.
        if (goldsLayout != null && goldsLayout.getChildCount() > 0) {
            goldsLayout.removeAllViews();
        }
        TaskMedalTable medalTable = taskMedalStore.queryByColumn("taskType", TaskWelfUtils.Task.NEW_TASK.getTaskType());
        if (medalTable != null) {
            ImageView iconView = createGoldIcon(R.drawable.icon_read_gold_new);
            if (iconView != null) {
                goldsLayout.addView(iconView);
            }
        }
        if (taskMedalStore.queryByColumn("taskType", TaskWelfUtils.Task.DAY_TASK.getTaskType()) != null) {
            List<TaskMedalTable> medals = TaskWelfUtils.queryTaskMedals(Calendar.DATE, 0, TaskWelfUtils.Task.DAY_TASK.getTaskType());
            if (medals.size() != 0) {
                ImageView iconView = createGoldIcon(R.drawable.icon_read_gold_day);
                if (iconView != null) {
                    goldsLayout.addView(iconView);
                }
            }
        }
        if (taskMedalStore.queryByColumn("taskType", TaskWelfUtils.Task.WEEK_TASK.getTaskType()) != null) {
            List<TaskMedalTable> medals = TaskWelfUtils.queryTaskMedals(Calendar.WEEK_OF_MONTH, -1, TaskWelfUtils.Task.WEEK_TASK.getTaskType());
            if (medals.size() != 0) {
                ImageView iconView = createGoldIcon(R.drawable.icon_read_gold_week);
                if (iconView != null) {
                    goldsLayout.addView(iconView);
                }
            }
        }
        // Event "12" is reported and the strip shown only when at least one icon was added. An
        // empty strip is removed from the layout with GONE.
        if (goldsLayout.getChildCount() > 0) {
            EventReporter.getInstance(activity).report("12");
            goldsLayout.setVisibility(View.VISIBLE);
        } else {
            goldsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when no host can be found, and callers then skip the add. The fallbacks cast
     * getActivity and getContext to IndexActivity, so any other host type fails the cast. The 6dp
     * right margin spaces the icons in the row.
     */
    private ImageView createGoldIcon(int iconResId) {
        ImageView iconView = null;
        if (activity == null) {
            activity = (IndexActivity) getActivity();
            if (activity == null) {
                activity = (IndexActivity) getContext();
            }
        }
        if (activity != null) {
            iconView = new ImageView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = (int) DensityUtil.dpToPx(activity, 6);
            iconView.setLayoutParams(layoutParams);
            iconView.setImageResource(iconResId);
        }
        return iconView;
    }

    @Override
    public void onDestroy() {
        // The handler is unregistered first so no new broadcast arrives, and then its queued
        // messages are dropped. The handler holds only a soft reference, but pending messages
        // would still run against a destroyed fragment.
        if (handler != null) {
            MessageCenter.removeHandler(handler);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        account = null;
        activity = null;
        // After this, applyMenuData and applyRedDotStates see a null list and skip their copy into
        // it.
        if (leftTasks != null) {
            leftTasks.clear();
            leftTasks = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated once and reused if the view is recreated. Inflating with a
        // null parent attaches nothing and applies no parent layout params.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.rv4_shelf_left_slide_menu_layout, null);
        }
        // Views and the adapter must exist before loadMenuData, because applyMenuData redraws them
        // through refreshUi and refreshGoldIcons.
        initViews();
        loadMenuData();
        leftTasks.clear();
        // Taken after the initial load. refreshAccountInfo reads it later, from refreshUi or from
        // message 4221.
        account = AccountManager.getInstance().getAccount();
        return rootView;
    }

    @Override
    public void onResume() {
        // Each resume re-applies the menu data and asks again for the balance and the red dots.
        // The red-dot result is applied later, through message 4222.
        super.onResume();
        loadMenuData();
        refreshCoinBalance();
        fetchRedDots();
    }

    /**
     * The response is not applied here. It is saved in NetworkCache under the red-dot request's
     * key, and message 4222 is broadcast. MenuHandler then calls applyRedDotStates, which reads
     * that same key back. Errors are ignored, so the last cached states stay in use.
     */
    private void fetchRedDots() {
        TaskWelfUtils.fetchRedDot(new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse successMsg) {
                TaskRedDotRespBody body = (TaskRedDotRespBody) successMsg.getData();
                if (body != null) {
                    EventReporter.getInstance(activity).report("5");
                    NetworkCache cache = NetworkCache.getInstance();
                    // This key must match the one applyRedDotStates builds, or the handler would
                    // read a different entry.
                    RequestInfo reqInfo = new RequestInfo(WebParamaters.GET_RED_DOT_TASK);
                    cache.save(reqInfo.getCacheKey(), body);
                    Message msg = Message.obtain();
                    msg.what = 4222;
                    MessageCenter.sendMessage(msg);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object object) {
            }
        });

    }

    /**
     * Builds the balance text from two optional parts. copperCoin "120" with cashCoupon "5" gives
     * "120铜币 / 5代金券", and only cashCoupon "5" gives " / 5代金券". When both are empty the view is
     * hidden. Errors leave the last text as it was.
     */
    private void refreshCoinBalance() {
        RequestInfo reqInfo = new RequestInfo(WebParamaters.GET_REFRESH_TASK);
        NetworkRequest request = new NetworkRequest(null, reqInfo, TaskRefreshRespBody.class);
        NetworkManager.getInstance().enqueueRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse successMsg) {
                TaskRefreshRespBody body = (TaskRefreshRespBody) successMsg.getData();
                if (TextUtils.isEmpty(body.copperCoin) && TextUtils.isEmpty(body.cashCoupon)) {
                    moneyText.setVisibility(View.GONE);
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    if (!TextUtils.isEmpty(body.copperCoin)) {
                        stringBuilder.append(body.copperCoin + "铜币");
                    }
                    if (!TextUtils.isEmpty(body.cashCoupon)) {
                        stringBuilder.append(" / " + body.cashCoupon + "代金券");
                    }
                    // Comparing first avoids re-setting text that has not changed.
                    if (!TextUtils.equals(moneyText.getText(), stringBuilder.toString())) {
                        moneyText.setText(stringBuilder.toString());
                    }
                    moneyText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object object) {
            }
        });
    }

    /**
     * 处理红点信息
     */
    private void applyRedDotStates() {
        // Merges the cached red-dot states into menuData's own lists in place. It does nothing
        // unless the cache returns states and menuData is set. Each state matches tasks by exact
        // name within the location it names, either "bottom" or "left".
        NetworkCache cache = NetworkCache.getInstance();
        RequestInfo reqInfo = new RequestInfo(WebParamaters.GET_RED_DOT_TASK);
        cache.fetch(reqInfo.getCacheKey(), TaskRedDotRespBody.class, new NetworkCache.Callback() {
            @Override
            public void onResult(Object result) {
                redDotData = (TaskRedDotRespBody) result;
                if (redDotData != null && menuData != null) {
                    // This local shadows the field and is menuData.left itself. Its entries are
                    // updated in place and then copied into the adapter's list.
                    List<TaskCenterInfo> leftTasks = menuData.left;
                    bottomTasks = menuData.bottom;
                    List<TaskRedDot> states = redDotData.states;
                    // Bottom states are also applied only when menuData.left is non-null.
                    if (states != null && !states.isEmpty() && leftTasks != null) {
                        for (TaskRedDot state : states) {
                            // 更新底部的帮助入口图标红点
                            if (TextUtils.equals(state.location, "bottom") && bottomTasks != null) {
                                for (int i = 0; i < bottomTasks.size(); i++) {
                                    TaskCenterInfo bottomTask = bottomTasks.get(i);
                                    if (TextUtils.equals(state.name, bottomTask.name)) {
                                        bottomTask.showRedDot = state.state;
                                    }
                                }
                            }
                            // 更新左侧item icon 红点
                            if (TextUtils.equals(state.location, "left")) {
                                for (int i = 0; i < leftTasks.size(); i++) {
                                    TaskCenterInfo task = leftTasks.get(i);
                                    if (TextUtils.equals(state.name, task.name)) {
                                        // 更新数据源
                                        task.showRedDot = state.state;
                                        // 记录红点 version
                                        if (!TextUtils.isEmpty(task.name)) {
                                            // Two preferences are kept per task: the name's
                                            // hashCode as a string holds the last seen version,
                                            // and the version string holds the dot flag. For
                                            // example, with stored "3" and incoming "4" with state
                                            // "1", the name key becomes "4" and flag "4" is set to
                                            // true. On the first sighting, or the same version, no
                                            // flag is written.
                                            String lastVersion = PrefsHelper.getInstance().getString(task.name.hashCode() + "");
                                            // The old version is read before it is overwritten;
                                            // the comparison below depends on that order.
                                            PrefsHelper.getInstance().putString(task.name.hashCode() + "", state.version);
                                            if (!TextUtils.isEmpty(state.version) && !TextUtils.isEmpty(lastVersion) && !TextUtils.equals(lastVersion, state.version)) {
                                                // 新版本到来，点亮红点
                                                PrefsHelper.getInstance().putBoolean(state.version, TextUtils.equals("1", state.state));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The copy into the field list and the adapter notify run only for a non-empty
                    // left list, so an empty response keeps the old rows.
                    if (leftTasks != null && !leftTasks.isEmpty() && ShelfSlideMenuFragment.this.leftTasks != null) {
                        // 刷新列表
                        ShelfSlideMenuFragment.this.leftTasks.clear();
                        ShelfSlideMenuFragment.this.leftTasks.addAll(leftTasks);
                        adapter.notifyDataSetChanged();
                    }
                    updateHelpEntry();
                    // Also recomputes the host's menu-button dot from the flags just written.
                    updateTaskRedDot(leftTasks);
                }
            }
        });
    }

    /**
     * Shows the host's red dot when any left task's stored version has its flag set to true, and
     * stops at the first such task. Tasks with no stored version do not change the result. An
     * empty list, or no host, changes nothing.
     */
    private void updateTaskRedDot(List<TaskCenterInfo> leftTasks) {
        if (leftTasks == null || leftTasks.isEmpty()) {
            return;
        }
        boolean isVisible = false;
        for (TaskCenterInfo task : leftTasks) {
            if (!TextUtils.isEmpty(task.name)) {
                String version = PrefsHelper.getInstance().getString(task.name.hashCode() + "");
                if (!TextUtils.isEmpty(version)) {
                    isVisible = PrefsHelper.getInstance().getBoolean(version);
                }
                if (isVisible) {
                    break;
                }
            }
        }
        if (activity != null) {
            if (isVisible) {
                activity.showSlideMenuRedDot();
            } else {
                activity.hideSlideMenuRedDot();
            }
        }
    }

    /**
     * Shows something at once, either the current menuData or the cache through loadFallbackMenu.
     * It then fetches fresh task-center data whenever checkCacheExpiry returns true, which it does
     * on both of its return paths. A failed fetch leaves the shown data unchanged.
     */
    private void loadMenuData() {
        if (menuData == null) {
            loadFallbackMenu();
        } else {
            applyMenuData(menuData);
        }
        if (checkCacheExpiry()) {
            TaskWelfUtils.fetchTaskCenter(new TaskWelfUtils.TaskCenterListener() {
                @Override
                public void onSuccess(TaskCenterRespBody data) {
                    applyMenuData(data);
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    /**
     * Acts only on a cache miss: with a null result, the bundled JSON menu is parsed and applied.
     * A null from loadLocalMenuData is passed on, and applyMenuData then only clears menuData.
     */
    private void loadFallbackMenu() {
        TaskWelfUtils.fetchTaskCenterCache(new NetworkCache.Callback() {
            @Override
            public void onResult(Object result) {
                if (result == null) {
                    applyMenuData(loadLocalMenuData());
                }
            }
        });
    }

    /**
     * Stores data as menuData even when it is null. With data, a non-empty left list replaces
     * leftTasks and the UI is redrawn. Medals are then recorded, and icons rebuilt afterwards, so
     * a newly completed task shows its icon in the same pass.
     */
    private void applyMenuData(TaskCenterRespBody data) {
        menuData = data;
        if (menuData != null) {
            List<TaskCenterInfo> leftTasks = menuData.left;
            bottomTasks = menuData.bottom;
            if (leftTasks != null && !leftTasks.isEmpty() && this.leftTasks != null) {
                this.leftTasks.clear();
                this.leftTasks.addAll(leftTasks);
                refreshUi();
            }
            markCompletedTasks(data);
            refreshGoldIcons();
        }
    }

    /**
     * Turns completion flags equal to "1" into medal records. The new-task medal is inserted only
     * when no record of its type exists, so at most once. Day and week medals are inserted only
     * when queryTaskMedals, with offset -3, finds none, so repeated loads do not add duplicates.
     */
    private void markCompletedTasks(TaskCenterRespBody data) {
        if (TextUtils.equals("1", data.newTaskComplete) && taskMedalStore.queryByColumn("taskType", TaskWelfUtils.Task.NEW_TASK.getTaskType()) == null) {
            taskMedalStore.insert(TaskWelfUtils.buildTaskMedal("新手任务"));
        }
        if (TextUtils.equals("1", data.everyDayTaskComplete)) {
            List<TaskMedalTable> medals = TaskWelfUtils.queryTaskMedals(Calendar.DATE, -3, TaskWelfUtils.Task.DAY_TASK.getTaskType());
            if (medals == null || medals.isEmpty()) {
                taskMedalStore.insert(TaskWelfUtils.buildTaskMedal("每日任务"));
            }
        }
        if (TextUtils.equals("1", data.everyWeekTaskComplete)) {
            List<TaskMedalTable> medals = TaskWelfUtils.queryTaskMedals(Calendar.WEEK_OF_MONTH, -3, TaskWelfUtils.Task.WEEK_TASK.getTaskType());
            if (medals == null || medals.isEmpty()) {
                taskMedalStore.insert(TaskWelfUtils.buildTaskMedal("每周任务"));
            }
        }
    }

    private boolean checkCacheExpiry() {
        // Reads the previous stamp and then replaces it with the current time. A zero stamp, as
        // left by onCreate, returns at once. A stamp from another day first calls
        // TaskWelfUtils.isTaskCenterCached.
        long lastTime = PrefsHelper.getInstance().getLong("slide_use_cache_key", 0L);
        // 重置缓存标记
        PrefsHelper.getInstance().putLong("slide_use_cache_key", System.currentTimeMillis());

        if (lastTime == 0) {
            return true;
        }
        if (!ReaderUtils.isSameDay(lastTime)) {
            TaskWelfUtils.isTaskCenterCached();
        }
        return true;
    }

    /**
     * Returns null without a host. The asset is chosen by comparing the device package name with
     * the host package name: equal names use sliding_menu_data.json, and others use the h5
     * variant. Empty text also yields null.
     */
    private TaskCenterRespBody loadLocalMenuData() {
        if (activity == null) {
            return null;
        }
        TaskCenterRespBody data = null;
        String json;
        if (UrlManager.getDeviceInfo().getPkgName().equals(CommonApp.getHostPackageName())) {
            json = AssetUtils.readText(activity, "app_cfg/sliding_menu_data.json");
        } else {
            json = AssetUtils.readText(activity, "app_cfg/sliding_menu_h5_data.json");
        }
        if (!TextUtils.isEmpty(json)) {
            data = parseMenuJson(json);
        }
        return data;
    }

    /**
     * 解析菜单Json
     */
    private TaskCenterRespBody parseMenuJson(String json) {
        // After Gson parsing, every URL in the body is passed through resolveUrl: each left entry,
        // userCenter and each bottom entry.
        TaskCenterRespBody body = GsonUtils.fromJson(json, TaskCenterRespBody.class);
        if (body != null) {
            List<TaskCenterInfo> left = body.left;
            if (left != null && left.size() > 0) {
                for (TaskCenterInfo task : left) {
                    // 完成url拼接
                    task.url = resolveUrl(task.url);
                }
            }
            // 完成用户中心url拼接
            body.userCenter = resolveUrl(body.userCenter);
            List<TaskCenterInfo> bottom = body.bottom;
            if (bottom != null && bottom.size() > 0) {
                for (TaskCenterInfo task : bottom) {
                    // 完成url拼接
                    task.url = resolveUrl(task.url);
                }
            }
        }
        return body;
    }

    /**
     * Bridge URLs and empty values are returned unchanged, and so is anything not starting with
     * "/". A path such as "/foo" becomes the root URL plus "/foo", with the common parameters
     * appended. Paths starting with "/interface/pay" first get the task-center request's full URL
     * appended to the path.
     */
    private String resolveUrl(String url) {
        if (BridgeManager.getInstance().with(activity).isBridgeUrl(url)
                || TextUtils.isEmpty(url)) {
            return url;
        }

        if (!url.startsWith("/")) {
            return url;
        }
        if (url.startsWith("/interface/pay")) {
            // 充值接口
            RequestInfo requestInfo = new RequestInfo(WebParamaters.GET_TASK_CENTER);
            url += requestInfo.getFullUrl();
        }
        return CommonParams.appendCommonParams(CommUrlManager.getZwscCreadRootUrl() + url);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes leftTasks, the same list MenuAdapter counts.
        TaskCenterInfo item = leftTasks.get(position);
        if (item != null) {
            // Clearing the flag for the task's current version turns its dot off. It stays off
            // until a newer version arrives with state "1".
            String version = TextUtils.isEmpty(item.name) ? "" : PrefsHelper.getInstance().getString(item.name.hashCode() + "");
            if (!TextUtils.isEmpty(version)) {
                PrefsHelper.getInstance().putBoolean(version, false);
                updateTaskRedDot(leftTasks);
                if (leftTasks != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // 上报各种打点
            reportTaskClick(item);
            // The entry opens whether or not it had a dot.
            ScreenLauncher.openUrl(activity, item.url);
        }
    }

    /**
     * Compares the name with all eight known titles. Codes "1-2" to "1-9" follow the enum order,
     * and a name matching none reports nothing. Header taps use "1-1", the help entry "1-10" and
     * settings "1-11".
     */
    private void reportTaskClick(TaskCenterInfo item) {

        if (TextUtils.equals(SlideMenuItem.VIP.getTitle(), item.name)) {
            ReportTracker.report("2201", "1-2");
        }
        //充值好礼
        if (TextUtils.equals(SlideMenuItem.RECHARGE.getTitle(), item.name)) {
            ReportTracker.report("2201", "1-3");
        }
        //代金券
        if (TextUtils.equals(SlideMenuItem.VOUCHER.getTitle(), item.name)) {
            ReportTracker.report("2201", "1-4");
        }
        //每日签到
        if (TextUtils.equals(SlideMenuItem.SIGN_DAY.getTitle(), item.name)) {
            ReportTracker.report("2201", "1-5");
        }
        //任务福利
        if (TextUtils.equals(SlideMenuItem.TASK_WELF.getTitle(), item.name)) {
            ReportTracker.report("2201", "1-6");
        }
        //充值记录
        if (TextUtils.equals(SlideMenuItem.RECHARGE_RECORD.getTitle(), item.name)) {
            ReportTracker.report("2201", "1-7");
        }
        // 消费记录
        if (TextUtils.equals(SlideMenuItem.SHOPPING.getTitle(), item.name)) {
            ReportTracker.report("2201", "1-8");
        }
        // 礼品中心
        if (TextUtils.equals(SlideMenuItem.GIFT_CENTER.getTitle(), item.name)) {
            ReportTracker.report("2201", "1-9");
        }
    }

    /**
     * A static class with a soft reference, so queued messages do not hold the fragment strongly.
     * Being bound to the main looper runs every view update on the UI thread.
     */
    static class MenuHandler extends Handler {

        private SoftReference<ShelfSlideMenuFragment> fragmentRef;

        public MenuHandler(ShelfSlideMenuFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new SoftReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ShelfSlideMenuFragment fragment = null;
            if (fragmentRef != null) {
                fragment = fragmentRef.get();
            }
            if (fragment != null) {
                switch (msg.what) {
                    // Reloads the account and icons, then drops menuData. The next loadMenuData
                    // therefore goes through the cache or the asset before fetching.
                    case 4221:
                        //刷新用户数据
                        fragment.account = AccountManager.getInstance().getAccount();
                        fragment.refreshAccountInfo();
                        fragment.refreshGoldIcons();
                        //清除缓存数据进行重新请求
                        fragment.menuData = null;
                        break;
                    case 4229:
                        fragment.refreshGoldIcons();
                        break;
                    case 4222:
                        fragment.applyRedDotStates();
                        break;
                    // A new app version makes the settings tip visible.
                    case AppUpdateManager.MSG_UPDATE:
                        fragment.sysSettingTipView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Reads leftTasks directly, so every refill of that list must be followed by
     * notifyDataSetChanged.
     */
    private class MenuAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getTaskInfo(position);
        }

        @Override
        public int getCount() {
            return leftTasks.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public TaskCenterInfo getTaskInfo(int position) {
            return leftTasks.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Row views are recycled: holders are created only for new rows and are read back from
            // the tag otherwise.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.rv4_slide_push_message_item_layout, null);
                viewHolder.nameText = convertView.findViewById(R.id.txt_name);
                viewHolder.descText = convertView.findViewById(R.id.txt_desc);
                viewHolder.tipView = convertView.findViewById(R.id.iv_tip);
                viewHolder.iconView = convertView.findViewById(R.id.iv_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            TaskCenterInfo item = getTaskInfo(position);

            if (item != null) {
                viewHolder.nameText.setText(item.name);
                viewHolder.descText.setText(item.desc);
                // The color comes from the menu data and must be a string that Color.parseColor
                // accepts, such as "#FF6600".
                if (!TextUtils.isEmpty(item.color)) {
                    viewHolder.descText.setTextColor(Color.parseColor(item.color));
                }
                convertView.setTag(R.id.iv_tip, item);
                int iconRes = getIconForName(item.name);
                // A value of -1 means the title is not a known SlideMenuItem, and the icon view is
                // left as it was.
                if (iconRes != -1) {
                    viewHolder.iconView.setImageResource(iconRes);
                }
                // Uses the same two-step preference lookup as updateTaskRedDot: the name's hash
                // gives the version, and the version gives the flag.
                if (!TextUtils.isEmpty(item.name)) {
                    String version = PrefsHelper.getInstance().getString(item.name.hashCode() + "");
                    if (!TextUtils.isEmpty(version)) {
                        boolean isVisible = PrefsHelper.getInstance().getBoolean(version);
                        viewHolder.tipView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        viewHolder.tipView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.tipView.setVisibility(View.INVISIBLE);
                }
            } else {
                // A null item blanks the row and hides the tip and icon, so a recycled view shows
                // nothing stale.
                viewHolder.tipView.setTag(R.id.iv_tip, null);
                viewHolder.nameText.setTag(R.id.txt_name, -1);
                convertView.setOnClickListener(null);
                viewHolder.nameText.setText("");
                viewHolder.descText.setText("");
                viewHolder.tipView.setVisibility(View.INVISIBLE);
                viewHolder.iconView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        private int getIconForName(String title) {
            // Linear search by exact title. It returns -1 when there is no match, including for a
            // null title.
            SlideMenuItem[] items = SlideMenuItem.values();
            if (items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    if (TextUtils.equals(items[i].getTitle(), title)) {
                        return items[i].getIconRes();
                    }
                }
            }
            return -1;
        }

        private class ViewHolder {
            TextView nameText;
            TextView descText;
            ImageView tipView;
            ImageView iconView;
        }
    }

    /**
     * 系统设置
     */
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reports the settings event, then opens the settings screen built from the host
            // activity.
            ReportTracker.reportLog(new LogItem("2201", "1-11"));
            startActivity(SettingsActivity.createIntent(getActivity()));
        }
    };

    /**
     * 帮助中心
     */
    private View.OnClickListener helpClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 上报各种打点
            ReportTracker.report("2201", "1-10");
            // Reached only after updateHelpEntry has attached this listener for a non-empty bottom
            // list. It opens that list's first URL.
            ScreenLauncher.openUrl(activity, bottomTasks.get(0).url);
        }
    };
}

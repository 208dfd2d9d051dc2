/*
 * Shows a tabbed screen of task menus fetched from the server. onCreate reads a fallback tab index
 * from the launching intent, binds the tab switcher and pager, then requests the menu list. On
 * success each menu entry becomes one TaskWelfareFragment plus a matching Tab. The pager adapter
 * is created on the first success and only notified afterwards, and the tab whose menu id matches
 * the requested id is selected. onResume either refreshes the visible page or, while no fragments
 * exist yet, repeats the request. The shared fragments list ties the network callback, the adapter
 * and onResume together.
 */
package com.ixneren.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.adapter.TaskWelfarePagerAdapter;
import com.ixneren.reader.ui.fragment.TaskWelfareFragment;
import com.ixneren.reader.ui.util.TaskWelfUtils;
import com.ixneren.reader.ui.widget.TabSwitcher;
import com.ixneren.readerapi.beans.entity.Tab;
import com.ixneren.readerapi.beans.entity.TaskWelfareMenuInfo;
import com.ixneren.readerapi.beans.respBody.TaskMenuRespBody;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkManager;
import com.ixneren.readerapi.network.NetworkRequest;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.ResponseCallback;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.iwanvi.common.activity.SlidingBackActivity;
import com.iwanvi.common.dialog.LoadingDialog;
import com.iwanvi.common.report.LogItem;
import com.iwanvi.common.report.ReportTracker;
import com.iwanvi.common.report.EventReporter;
import com.iwanvi.common.report.TaskMedalDao;
import com.iwanvi.common.report.TaskMedalTable;
import com.iwanvi.common.utils.MessageCenter;
import com.iwanvi.common.view.CommLoadingNoResultLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务福利
 */
public class TaskWelfareActivity extends SlidingBackActivity {
    private static final String TAG = TaskWelfareActivity.class.getSimpleName();
    private TabSwitcher tabSwitcher;
    private ViewPager viewPager;
    /**
     * Tab对应的Fragment
     */
    private List<Fragment> fragments;
    private TaskWelfarePagerAdapter pagerAdapter;
    private CommLoadingNoResultLayout noResultLayout;
    /**
     * Starts as the intent's "default_index" extra and is overwritten during a successful fetch by
     * the position of a menu whose id equals menuId; it is applied after every fetch.
     */
    private int defaultTabIndex = 0;
    /**
     * Last id passed to loadMenu; onResume reuses it when retrying, and the fetch callback
     * compares each menu id against it.
     */
    private String menuId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_menu_task_layout);
        // Must run before the first fetch so the intent's index is the fallback when no menu id
        // matches.
        readDefaultIndex();
        setTitle("任务福利");
        initViews();
        loadMenu("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // fragments stays empty until a fetch returns at least one menu, so this branch covers
        // refreshing an already built page; otherwise, after an error or an empty result, the menu
        // request is retried with the last menu id.
        if (fragments != null && !fragments.isEmpty()) {
            int index = viewPager.getCurrentItem();
            // The adapter was built from this same list, so the pager position indexes it
            // directly.
            Fragment fragment = fragments.get(index);
            if (fragment instanceof TaskWelfareFragment) {
                TaskWelfareFragment taskWelfareFragment = (TaskWelfareFragment) fragment;
                if (taskWelfareFragment.hasTasks()) {
                    taskWelfareFragment.refresh(true);
                }
            }
        } else {
            loadMenu(menuId);
        }
        Log.i("TaskWelfareActivity", "onResume");
    }

    public void loadMenu(String menuId) {
        this.menuId = menuId;
        // Tabs and pager stay invisible until the success callback calls showContent.
        hideContent();
        fetchTaskMenu();
    }

    public String getMenuId() {
        return menuId;
    }

    private void hideContent() {
        tabSwitcher.setVisibility(View.INVISIBLE);
        viewPager.setVisibility(View.INVISIBLE);
    }

    private void showContent() {
        tabSwitcher.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * 获取菜单
     */
    private void fetchTaskMenu() {
        noResultLayout.showLoading();
        RequestInfo requestInfo = new RequestInfo(WebParamaters.GET_TASK_MENU);
        NetworkRequest request = new NetworkRequest(null, requestInfo, TaskMenuRespBody.class);
        LoadingDialog dialog = new LoadingDialog(this);
        NetworkManager.getInstance().enqueueRequestWithDialog(dialog, request, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                TaskMenuRespBody respBody = (TaskMenuRespBody) response.getData();
                // A successful response without a body closes the screen instead of showing an
                // empty page.
                if (respBody == null) {
                    finish();
                    return;
                }
                showContent();
                List<TaskWelfareMenuInfo> menus = respBody.menus;
                // A null or empty menu list keeps the previous fragments and titles; the adapter
                // is still notified below.
                if (menus != null && !menus.isEmpty()) {
                    // Cleared before rebuilding so repeated fetches from reload or onResume do not
                    // append duplicate pages.
                    fragments.clear();
                    boolean hasNew = false;
                    Tab[] tabs = new Tab[menus.size()];
                    for (int i = 0; i < menus.size(); i++) {
                        TaskWelfareMenuInfo menu = menus.get(i);
                        TaskWelfareFragment taskWelfareFragment = TaskWelfareFragment.newInstance(menu.menuName, i, menu.menuId);
                        fragments.add(taskWelfareFragment);
                        tabs[i] = new Tab(menu.menuName, false);
                        if (TextUtils.equals("活动任务", menu.menuName)) {
                            EventReporter.getInstance(TaskWelfareActivity.this).report("13");
                        }
                        // hasNew becomes true if any menu has menuIdx "0"; only when none does is
                        // the medal record ensured and the message sent below.
                        if (TextUtils.equals(menu.menuIdx, "0")) {
                            hasNew = true;
                        }
                        // When several menus share the requested id, the last one wins.
                        if (TextUtils.equals(menu.menuId, menuId)) {
                            defaultTabIndex = i;
                        }
                    }
                    if (!hasNew) {
                        TaskMedalDao dao = TaskMedalDao.getInstance(getApplicationContext());
                        // The record is looked up by its taskType column and inserted only when
                        // absent, so repeated fetches keep a single row.
                        TaskMedalTable medalTable = dao.queryByColumn("taskType", TaskWelfUtils.Task.NEW_TASK.getTaskType());
                        if (medalTable == null) {
                            TaskMedalTable taskMedalTable = TaskWelfUtils.buildTaskMedal("新手任务");
                            dao.insert(taskMedalTable);
                        }
                        Message message = Message.obtain();
                        message.what = 4229;
                        MessageCenter.sendMessage(message);
                    }
                    tabSwitcher.setTitles(tabs);
                }
                // The adapter and the tab-to-pager binding are set up only once; later fetches
                // only notify the adapter about the rebuilt list.
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                } else {
                    pagerAdapter = new TaskWelfarePagerAdapter(TaskWelfareActivity.this, getSupportFragmentManager(), fragments);
                    viewPager.setAdapter(pagerAdapter);
                    tabSwitcher.setViewPager(viewPager);
                    pagerAdapter.notifyDataSetChanged();
                }
                // Applied without animation after every successful fetch, including fetches that
                // returned no menus.
                tabSwitcher.setCurrentTab(defaultTabIndex, false);
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object data) {
                // Unlike hideContent, errors use GONE so the no-result view with its reload action
                // takes the space.
                noResultLayout.showNoResult();
                tabSwitcher.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            }
        });
    }

    private void initViews() {
        tabSwitcher = (TabSwitcher) findViewById(R.id.tab_manager);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        // Keeps three pages on each side of the current one created, so switching between nearby
        // tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
        fragments = new ArrayList<Fragment>();
        tabSwitcher.setOnTabSwitchListener(new TabSwitcher.OnTabSwitchListener() {
            @Override
            public void onTabSwitched(String title, int index, boolean manual) {
                // The manual flag is ignored, so programmatic switches such as setCurrentTab are
                // reported too.
                reportTabClick(title);
            }
        });
        noResultLayout = (CommLoadingNoResultLayout) findViewById(R.id.comm_no_result);
        noResultLayout.setOnCommNoResultListener(new CommLoadingNoResultLayout.OnNoResultListener() {
            @Override
            public void onReload() {
                // Reload keeps the stored menuId, so the same tab is reselected after a successful
                // retry.
                fetchTaskMenu();
            }
        });
        noResultLayout.showLoading();
    }

    private void reportTabClick(String title) {
        // Each known title maps to its own report position; any other title reports nothing.
        if (TextUtils.equals("新手任务", title)) {
            ReportTracker.report("2050", "1-1");
        }
        if (TextUtils.equals("每日任务", title)) {
            ReportTracker.report("2050", "2-1");
        }
        if (TextUtils.equals("每周任务", title)) {
            ReportTracker.report("2050", "3-1");
        }
        if (TextUtils.equals("活动任务", title)) {
            ReportTracker.report("2050", "4-1");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void selectTab(int index, boolean anim) {
        if (tabSwitcher != null) {
            Log.i(TAG, "index = " + index);
            tabSwitcher.setCurrentTab(index, anim);
            // The event is reported only when the tab switcher exists, after the tab has been
            // switched.
            EventReporter.getInstance(this).report("6");
        }
    }

    @Override
    protected boolean isSlideBackDisabled() {
        //当前不是第0个tab时不工作
        return viewPager != null && viewPager.getCurrentItem() != 0;
    }

    @Override
    protected void onTitleRightBtn1Clicked() {
        openHomeFromTitle();
    }

    @Override
    protected void onTitleRightBtn2Clicked() {
        ScreenLauncher.openSecondaryPage(this);
    }

    /**
     * The click is logged before navigating to the home screen.
     */
    protected void openHomeFromTitle() {
        LogItem item = new LogItem();
        item.setPft("2005");
        item.setPfp("1-1");
        ReportTracker.reportLog(item);
        ScreenLauncher.openHome(this);
    }

    public void readDefaultIndex() {
        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to 0 when the extra is absent.
            defaultTabIndex = intent.getIntExtra("default_index", 0);
        } else {
            defaultTabIndex = 0;
        }
    }
}

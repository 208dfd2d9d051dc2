/*
 * Shows one tab of reward tasks as a list, loads that tab's tasks from the server by menuId, and
 * lets the user claim rewards. newInstance stores the arguments, onCreate reads them back, and
 * onResume or refresh calls reloadTasks. reloadTasks shows the host's loading state and enqueues
 * the list request; the success callback refills the shared tasks list, tells the host activity
 * whether a reward is waiting, and redraws the adapter. Tapping a row's status button reports the
 * click, then either opens the task's completeUrl or, for a waiting reward, marks the row complete
 * locally, animates its coin icon and posts the claim. When the server marks the whole tab
 * complete, a medal row is stored if the query finds none, and a message is broadcast.
 */
package com.ixneren.reader.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.ScreenLauncher;
import com.ixneren.reader.ui.TaskWelfareActivity;
import com.ixneren.reader.ui.util.ListUtils;
import com.ixneren.reader.ui.util.TaskWelfUtils;
import com.ixneren.reader.ui.widget.ProgressBarView;
import com.ixneren.readerapi.beans.entity.TaskWelfareListInfo;
import com.ixneren.readerapi.beans.reqBody.TaskRewardReqBody;
import com.ixneren.readerapi.beans.reqBody.TaskTabReqBody;
import com.ixneren.readerapi.beans.respBody.TaskListRespBody;
import com.ixneren.readerapi.beans.respBody.TaskRewardRespBody;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkManager;
import com.ixneren.readerapi.network.NetworkRequest;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.ResponseCallback;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.iwanvi.common.report.ReportTracker;
import com.iwanvi.common.report.TaskMedalDao;
import com.iwanvi.common.report.TaskMedalTable;
import com.iwanvi.common.utils.DensityUtil;
import com.iwanvi.common.utils.MessageCenter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 任务页面fragment
 */
public class TaskWelfareFragment extends Fragment {
    
    private static final String TAG = TaskWelfareFragment.class.getSimpleName();
    
    private RecyclerView recyclerView;
    private TaskAdapter adapter;
    
    /**
     * Backing list read directly by TaskAdapter. It is created in readArguments, cleared and
     * refilled on each successful load, and set to null in onDestroy, so code that touches it
     * outside the adapter checks for null first.
     */
    private List<TaskWelfareListInfo> tasks;
    private String menuId;
    /**
     * Position of this tab in the host activity. It is passed back through selectTab so the host
     * marks the right tab.
     */
    private int index;
    private String taskName;
    /**
     * Host activity, set in onAttach only when the context is a TaskWelfareActivity and left null
     * otherwise; it also serves as the Context for views, toasts and the medal DAO.
     */
    private TaskWelfareActivity activity;
    /**
     * Last successful list response. Its completeState field decides whether the medal logic runs.
     */
    private TaskListRespBody taskListResp;
    
    public static TaskWelfareFragment newInstance(String taskName, int index, String
            menuId) {
        // The three values go into the arguments bundle under the keys that readArguments reads
        // back, so they are restored when the fragment is recreated from its arguments.
        TaskWelfareFragment fragment = new TaskWelfareFragment();
        Bundle bundle = new Bundle();
        bundle.putString("menuId", menuId);
        bundle.putInt("index", index);
        bundle.putString("taskName", taskName);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public void onAttach(Activity activity) {
        // Both attach overloads assign the same field from the same object, so running both leaves
        // the same result as running one.
        if (activity instanceof TaskWelfareActivity) {
            this.activity = (TaskWelfareActivity) activity;
        }
        super.onAttach(activity);
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TaskWelfareActivity) {
            activity = (TaskWelfareActivity) context;
        }
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }
    
    public void refresh(boolean showLoading) {
        // With showLoading true the current rows are dropped and refetched. With false a request
        // is sent only when the list is already empty.
        reloadTasks(showLoading);
    }
    
    /**
     * 加载任务列表
     */
    private void loadTasks(final String menuId) {
        // The request body carries only the tab's menuId. Results arrive asynchronously through
        // the callback below, which reads and writes fragment fields when it runs.
        TaskTabReqBody body = new TaskTabReqBody();
        body.menuId = menuId;
        RequestInfo requestInfo = new RequestInfo(WebParamaters.GET_TASK_LIST);
        NetworkRequest request = new NetworkRequest(body, requestInfo, TaskListRespBody.class);
        NetworkManager.getInstance().enqueueRequest(request, new ResponseCallback() {
            
            @Override
            public void onSuccess(NetworkResponse networkResponse) {
                if (activity != null) {
                    activity.dismissLoading();
                }
                // The response is kept in a field even when the tasks list is null after
                // onDestroy, in which case no rows are copied.
                taskListResp = (TaskListRespBody) networkResponse.getData();
                // Clearing before addAll replaces the rows instead of appending. For example, two
                // old rows plus three returned tasks gives three rows, not five.
                if (tasks != null && !tasks.isEmpty()) {
                    tasks.clear();
                }
                if (tasks != null) {
                    tasks.addAll(taskListResp.tasks);
                }
                // Tells the host whether this tab has a reward to claim. This runs before the
                // adapter is notified.
                updateState(taskListResp.state);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                //任务全部完成
                if (TextUtils.equals(taskListResp.completeState, "1") && !TextUtils.isEmpty
                        (taskName)) {
                    //勋章查询
                    List<TaskMedalTable> taskMedalTables = null;
                    // Menu "2" looks up medals with Calendar.DATE and the day task type, and menu
                    // "3" uses Calendar.WEEK_OF_MONTH and the week task type. Any other menuId
                    // leaves taskMedalTables null.
                    if (TextUtils.equals("2", menuId)) {
                        taskMedalTables = TaskWelfUtils.queryTaskMedals(Calendar.DATE, 0, TaskWelfUtils.Task
                                .DAY_TASK.getTaskType());
                    } else if (TextUtils.equals("3", menuId)) {
                        taskMedalTables = TaskWelfUtils.queryTaskMedals(Calendar.WEEK_OF_MONTH, 0, TaskWelfUtils.Task
                                .WEEK_TASK.getTaskType());
                    }
                    //判断是否存在勋章
                    if (ListUtils.isEmpty(taskMedalTables)) {//勋章不存在
                        // A medal built from the tab name is inserted only when the lookup found
                        // none, so reloading an already completed tab does not add a second row
                        // for the same lookup.
                        TaskMedalDao taskMedalDao = TaskMedalDao.getInstance(activity);
                        taskMedalDao.insert(TaskWelfUtils.buildTaskMedal(taskName));
                    }
                    // The broadcast is sent whenever the tab is complete and has a name, whether
                    // or not a medal was inserted just above.
                    Message message = Message.obtain();
                    message.what = 4229;
                    MessageCenter.sendMessage(message);
                }
            }
            
            @Override
            public void onError(ErrorInfo errorInfo, Object data) {
                // Loading is dismissed on both success and error, so each showLoading in
                // reloadTasks is paired with a dismissal once the request finishes.
                if (activity != null) {
                    activity.dismissLoading();
                }
                Toast.makeText(activity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 按返回的状态更新activity
     *
     * @param state 状态，"1"为有待领取的奖励
     */
    private void updateState(String state) {
        // Only the exact string "1" counts as waiting. A null or any other value gives false.
        boolean wait = TextUtils.equals("1", state);
        updateActivityState(wait);
    }
    
    /**
     * 通知activity更新当前页的状态
     *
     * @param wait 是否有待领取的奖励
     */
    private void updateActivityState(boolean wait) {
        // Only the waiting case reaches the host. A false value makes no call, so this method
        // never tells the host that a waiting reward has gone.
        if (activity != null && wait) {
            activity.selectTab(index, wait);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Passing true means every resume discards the shown rows and fetches the list again.
        reloadTasks(true);
    }
    
    private void readArguments() {
        if (null != getArguments()) {
            menuId = getArguments().getString("menuId");
            index = getArguments().getInt("index");
            taskName = getArguments().getString("taskName");
            // The list is replaced only when it is missing or empty, so rows already loaded are
            // kept if onCreate runs again on the same instance.
            if (tasks == null || tasks.isEmpty()) {
                tasks = Collections.synchronizedList(new ArrayList<TaskWelfareListInfo>());
            }
        }
    }
    
    public String getMenuId() {
        return menuId;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view is built in code rather than inflated, with the host activity as its
        // context, and becomes the fragment's whole view.
        recyclerView = new RecyclerView(activity);
        setupRecyclerView();
        return recyclerView;
    }
    
    public boolean hasTasks() {
        return tasks != null && !tasks.isEmpty();
    }
    
    private void reloadTasks(boolean show) {
        // Example: with show true and three rows, the rows are cleared, hasTasks becomes false,
        // and a load starts. With show false and three rows, nothing happens. With an empty list,
        // a load starts either way.
        if (show && hasTasks()) {
            tasks.clear();
            adapter.notifyDataSetChanged();
        }
        if (!hasTasks()) {
            if (activity != null) {
                activity.showLoading();
            }
            loadTasks(menuId);
        }
    }
    
    /**
     * 初始化recyclerview
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setNestedScrollingEnabled(true);
        // The recycle callback is empty, so recycled rows need no cleanup here.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                
            }
        });
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setVerticalScrollBarEnabled(true);
        // Returning false means the list does not accept drag events.
        recyclerView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                return false;
            }
        });
        recyclerView.addItemDecoration(new DividerItemDecoration());
        // The adapter is created here, in onCreateView, so reloadTasks calls
        // adapter.notifyDataSetChanged only once the view exists.
        adapter = new TaskAdapter();
        recyclerView.setAdapter(adapter);
    }
    
    /**
     * Single view type adapter over the fragment's tasks list. The getItemViewType and getItemId
     * overrides only defer to the defaults.
     */
    private class TaskAdapter extends RecyclerView.Adapter {
        
        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }
        
        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((TaskViewHolder) holder, position);
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }
        
        public TaskViewHolder inflateItemView(ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(activity).inflate(R.layout
                    .frag_task_welfare_item_layout, parent, false);
            return new TaskViewHolder(layout);
        }
        
        public void bindItem(final TaskViewHolder holder, final int position) {
            // Rows are bound straight from the shared list, so a later clear followed by
            // notifyDataSetChanged empties the visible list.
            final TaskWelfareListInfo taskInfo = tasks.get(position);
            holder.titleView.setText(taskInfo.taskName);
            // taskReward must be an integer string when it is not empty, because it is parsed
            // here. "5" shows "x5", while "0" or an empty value shows nothing.
            if (!TextUtils.isEmpty(taskInfo.taskReward) && Integer.parseInt(taskInfo.taskReward)
                    > 0) {
                holder.goldNumView.setText("x" + taskInfo.taskReward);
            } else {
                holder.goldNumView.setText("");
            }
            if (!TextUtils.isEmpty(taskInfo.taskDescrpiton)) {
                holder.rewardDescView.setText(taskInfo.taskDescrpiton);
            } else {
                holder.rewardDescView.setText("");
            }
            // A null or unrecognised state falls into the same branch as PROGRESS, which shows the
            // progress bar with the task's text and hides the status button.
            final TaskState state = stateFromValue(taskInfo.taskState);
            if (state == null || TaskState.PROGRESS == state) {
                holder.rewardStatusView.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setText(taskInfo.taskProcessText);
                if (!TextUtils.isEmpty(taskInfo.taskProcess)) {
                    holder.progressView.setProgress(Float.valueOf(taskInfo.taskProcess));
                }
            } else {
                // Every other state shows the status button using the background, label and text
                // colour taken from TaskState.
                holder.rewardStatusView.setBackgroundResource(state.getIconRes());
                if (!TextUtils.isEmpty(state.getLabel())) {
                    holder.rewardStatusView.setText(state.getLabel());
                }
                holder.rewardStatusView.setTextColor(Color.parseColor(state.getColor()));
                holder.rewardStatusView.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                // The listener is replaced on every bind, so it always holds this bind's position,
                // holder and task.
                holder.rewardStatusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reportTaskClick(state, taskInfo);
                        // A non-empty completeUrl takes precedence: the URL is opened and no claim
                        // is made, even for a task waiting for its reward.
                        if (!TextUtils.isEmpty(taskInfo.completeUrl)) {
                            ScreenLauncher.openUrl(activity, taskInfo.completeUrl);
                        } else {
                            onRewardClick(state, position, taskInfo, holder.goldIcon);
                        }
                    }
                });
            }
            
            // Only COMPLETE gets the greyed coin icon. Unknown and in-progress states keep the
            // active icon.
            if (TaskState.COMPLETE != state) {
                holder.goldIcon.setImageResource(R.drawable.icon_taskwelf_voucher_able);
            } else {
                holder.goldIcon.setImageResource(R.drawable.icon_taskwelf_voucher_disable);
            }
        }
        
        private void onRewardClick(final TaskState state, final int position, final
        TaskWelfareListInfo taskInfo, final View
                                       iconView) {
            
            // Only WAIT_REWARD leads to a claim. The other states reach this method only to be
            // reported by the click handler.
            if (state == TaskState.WAIT_REWARD) {
                // The bounds check covers a list that has shrunk since the row was bound. The row
                // is set to "2" before the request, so isAllComplete and the rebind after the
                // animation already see it as complete.
                if (position < tasks.size()) {
                    TaskWelfareListInfo info = tasks.get(position);
                    info.taskState = TaskState.COMPLETE.getValue();
                }
                playRewardAnimation(iconView);
                receiveReward(taskInfo);
                
                // Example: states "2", "2", "1" with the third row tapped become all "2",
                // isAllComplete returns true, and the host reloads the menu for this tab.
                if (isAllComplete()) {//全部领取完成后重新加载菜单
                    activity.loadMenu(menuId);
                }
            }
        }
        
        private void playRewardAnimation(final View iconView) {
            // Both axes scale 1 to 2 to 1 over 500 ms. At the end the icon gets the greyed
            // drawable and all rows are rebound from the updated list.
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(iconView, "scaleY",
                    1f, 2f, 1f);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(iconView, "scaleX",
                    1f, 2f, 1f);
            AnimatorSet set = new AnimatorSet();
            set.play(scaleYAnimator).with(scaleXAnimator);
            set.setDuration(500);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (iconView instanceof ImageView) {
                        ((ImageView) iconView).setImageResource(R.drawable.icon_taskwelf_voucher_disable);
                    }
                    TaskAdapter.this.notifyDataSetChanged();
                }
            });
            set.start();
        }
        
        private TaskState stateFromValue(String value) {
            // Linear search by server value. Because no constant has a null value, a null or
            // unmatched string returns null, which bindItem treats as in progress.
            TaskState state = null;
            for (TaskState s : TaskState.values()) {
                if (TextUtils.equals(s.getValue(), value)) {
                    state = s;
                    break;
                }
            }
            return state;
        }
        
        @Override
        public int getItemCount() {
            // Row count comes straight from the shared list.
            return tasks.size();
        }
    }
    
    private class TaskViewHolder extends RecyclerView.ViewHolder {
        
        LinearLayout layoutTitle;
        TextView titleView;
        TextView goldNumView;
        ImageView goldIcon;
        TextView rewardDescView;
        TextView rewardStatusView;
        ProgressBarView progressView;
        
        public TaskViewHolder(View topView) {
            // View lookups from the row layout are done once per holder rather than on each bind.
            super(topView);
            layoutTitle = (LinearLayout) topView.findViewById(R.id.ll_title);
            titleView = (TextView) topView.findViewById(R.id.tv_title);
            goldNumView = (TextView) topView.findViewById(R.id.tv_gold_num);
            goldIcon = (ImageView) topView.findViewById(R.id.iv_gold_icon);
            rewardDescView = (TextView) topView.findViewById(R.id.tv_reward_desc);
            rewardStatusView = (TextView) topView.findViewById(R.id.tv_reward_status);
            progressView = (ProgressBarView) topView.findViewById(R.id.v_progress);
        }
    }
    
    private enum TaskState {
        /**
         * Each constant maps a server taskState string to the status button's background, label
         * and text colour. The Chinese labels read "go complete", "pending", "claim reward",
         * "done" and "in progress".
         */
        TO_COMPLETE("3", R.drawable.bg_task_go_finish, "去完成", "#ffffffff"),
        NO_COMPLETE("0", R.drawable.bg_task_not_finish, "待完成", "#ff53c4ff"),
        WAIT_REWARD("1", R.drawable.bg_task_wait_reward, "领取奖励", "#ffffffff"),
        COMPLETE("2", R.drawable.icon_taskwelf_has, "已完成", "#ffffffff"),
        /**
         * PROGRESS has no background and an empty colour. bindItem never reads them because this
         * state takes the progress bar branch.
         */
        PROGRESS("4", -1, "进度中", "");
        
        private String value;
        private int iconRes;//状态按钮背景
        private String label;//去完成等字样
        private String color;//去完成等字样颜色
        
        TaskState(String value, int iconRes, String label, String color) {
            this.value = value;
            this.iconRes = iconRes;
            this.label = label;
            this.color = color;
        }
        
        public String getValue() {
            return value;
        }
        
        public int getIconRes() {
            return iconRes;
        }
        
        public String getLabel() {
            return label;
        }
        
        public String getColor() {
            return color;
        }
    }
    
    private class DividerItemDecoration extends RecyclerView.ItemDecoration {
        
        /**
         * Draws a one-dp line under each visible row. It paints in onDrawOver and reserves no item
         * offset, so the line covers the top pixels of whatever lies below the row.
         */
        private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int dividerHeight;
        private Rect dividerBounds;
        
        public DividerItemDecoration() {
            dividerPaint.setColor(Color.parseColor("#ffededed"));
            dividerPaint.setStyle(Paint.Style.FILL);
            // The height is converted from dp to pixels. At a density of 3 it comes to 3 px.
            dividerHeight = (int) DensityUtil.dpToPx(activity, 1.0f);
            dividerBounds = new Rect();
        }
        
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            
            int childCount = parent.getChildCount();
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            
            for (int i = 0; i < childCount; ++i) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                // Example: a child bottom of 120 px and a bottom margin of 0 give a rectangle from
                // y 120 to 123 at that density, spanning the padded width.
                int top = child.getBottom() + layoutParams.bottomMargin;
                int bottom = top + dividerHeight;
                dividerBounds.set(left, top, right, bottom);
                c.drawRect(dividerBounds, dividerPaint);
            }
        }
    }
    
    /**
     * 任务按钮点击事件上报
     */
    private void reportTaskClick(TaskState state, TaskWelfareListInfo task) {
        //新手任务
        if (TextUtils.equals("新手任务", taskName)) {
            // Only TO_COMPLETE and WAIT_REWARD clicks are reported. The tab name picks the group
            // (new-user, daily, weekly or activity tasks), and a tab with any other name reports
            // nothing.
            if (state == TaskState.TO_COMPLETE) {
                //去完成
                ReportTracker.report("2051", "1-1", task.taskId, task.taskName);
            }
            if (state == TaskState.WAIT_REWARD) {
                //待领取
                ReportTracker.report("2051", "1-2", task.taskId, task.taskName);
            }
        }
        
        //每日任务
        if (TextUtils.equals("每日任务", taskName)) {
            if (state == TaskState.TO_COMPLETE) {
                //去完成
                ReportTracker.report("2051", "2-1", task.taskId, task.taskName);
            }
            if (state == TaskState.WAIT_REWARD) {
                //待领取
                ReportTracker.report("2051", "2-2", task.taskId, task.taskName);
            }
        }
        
        //每周任务
        if (TextUtils.equals("每周任务", taskName)) {
            if (state == TaskState.TO_COMPLETE) {
                //去完成
                ReportTracker.report("2051", "3-1", task.taskId, task.taskName);
            }
            if (state == TaskState.WAIT_REWARD) {
                //待领取
                ReportTracker.report("2051", "3-2", task.taskId, task.taskName);
            }
        }
        
        //活动任务
        if (TextUtils.equals("活动任务", taskName)) {
            if (state == TaskState.TO_COMPLETE) {
                //去完成
                ReportTracker.report("2051", "4-1", task.taskId, task.taskName);
            }
            if (state == TaskState.WAIT_REWARD) {
                //待领取
                ReportTracker.report("2051", "4-2", task.taskId, task.taskName);
            }
        }
    }
    
    /**
     * 领取任务奖励
     */
    private void receiveReward(TaskWelfareListInfo taskInfo) {
        TaskRewardReqBody body = new TaskRewardReqBody();
        // Only the task id is sent. The row was already marked complete locally before this
        // request.
        body.taskId = taskInfo.taskId;
        RequestInfo requestInfo = new RequestInfo(WebParamaters.GET_TASK_REWARD);
        NetworkRequest request = new NetworkRequest(body, requestInfo, TaskRewardRespBody.class);
        NetworkManager.getInstance().enqueueRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse networkResponse) {
                
                // Recomputes from the local list, which already shows the claimed row as complete,
                // whether the host should still mark this tab as waiting.
                checkRewardAvailable();
            }
            
            @Override
            public void onError(ErrorInfo errorInfo, Object data) {
                // On failure only a toast is shown. The row keeps the complete state set before
                // the request.
                Toast.makeText(activity, "领取失败,请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    private boolean isAllComplete() {
        // Returns false at the first row whose state is not "2". An empty list returns true.
        for (TaskWelfareListInfo taskInfo : tasks) {
            if (!TextUtils.equals(TaskState.COMPLETE.getValue(), taskInfo.taskState)) {
                return false;
            }
        }
        return true;
    }
    
    private void checkRewardAvailable() {
        if (hasTasks()) {
            boolean available = false;
            for (TaskWelfareListInfo task : tasks) {
                // "1" is the WAIT_REWARD value. Any single waiting row is enough, and an empty
                // list makes no call at all.
                if (TextUtils.equals("1", task.taskState)) {
                    available = true;
                    break;
                }
            }
            updateActivityState(available);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tasks != null) {
            // The list is cleared and dropped, so any callback that arrives later finds tasks null
            // and skips copying rows.
            tasks.clear();
            tasks = null;
        }
    }
}

/*
 * Wraps the task-center network requests and local bookkeeping for reading tasks. Two one-time
 * tasks are sent only while their preference timestamp is 0, and a successful response writes the
 * time so later calls return early. Other calls build a RequestInfo from a WebParamaters constant
 * and enqueue it through NetworkManager, handing the callback to the caller or adapting it to
 * TaskCenterListener. Medal records are built and queried by task type through TaskMedalDao, with
 * day and week ranges taken from ReaderUtils' date helpers.
 */
package com.ixneren.reader.ui.util;

import android.text.TextUtils;

import com.ixneren.readerapi.beans.reqBody.TaskReaderTimeReqBody;
import com.ixneren.readerapi.beans.respBody.TaskCenterRespBody;
import com.ixneren.readerapi.beans.respBody.TaskCommonRespBody;
import com.ixneren.readerapi.beans.respBody.TaskReaderTimeRespBody;
import com.ixneren.readerapi.beans.respBody.TaskRedDotRespBody;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkCache;
import com.ixneren.readerapi.network.NetworkManager;
import com.ixneren.readerapi.network.NetworkRequest;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.ResponseCallback;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.iwanvi.common.CommonApp;
import com.iwanvi.common.report.TaskMedalDao;
import com.iwanvi.common.report.TaskMedalTable;
import com.iwanvi.common.utils.PrefsHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 阅读任务中心页面帮助类
 *
 */
public class TaskWelfUtils {

    public interface TaskCenterListener {
        void onSuccess(TaskCenterRespBody body);

        void onFailure();
    }

    /**
     * Pairs each task's display name with the type code stored in medal records and used by
     * queryTaskMedals.
     */
    public enum Task {
        NEW_TASK("新手任务", "1"),
        DAY_TASK("每日任务", "2"),
        WEEK_TASK("每周任务", "3"),
        ACTION_TASK("活动任务", "4");

        private Task(String name, String type) {
            this.taskName = name;
            this.taskType = type;
        }

        public String getTaskName() {
            return taskName;
        }

        public String getTaskType() {
            return taskType;
        }

        private String taskName;
        private String taskType;
    }

    private static final String TASK_ADD_BOOKSHELF = "add_bookshelf_task";
    private static final String TASK_CHANGE_READER_CONFIG = "change_reader_config_task";

    public static void addBookshelfTask() {
        // A failed request writes nothing, so the task stays pending and the next call sends it
        // again.
        if (!isTaskPending(TASK_ADD_BOOKSHELF)) {
            return;
        }
        RequestInfo info = new RequestInfo(WebParamaters.ADD_BOOK_SHELF_TASK);
        NetworkRequest rq=new NetworkRequest(null,info, TaskCommonRespBody.class);
        NetworkManager.getInstance().enqueueRequest(rq, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                // Any nonzero timestamp marks the task done for good. isTaskPending only checks
                // for 0, not for age.
                PrefsHelper.getInstance().putLong(TASK_ADD_BOOKSHELF, System.currentTimeMillis());
            }

            @Override
            public void onError(ErrorInfo error, Object requestTag) {
            }
        });
    }

    public static void changeReaderConfigTask() {
        if (!isTaskPending(TASK_CHANGE_READER_CONFIG)) {
            return;
        }
        RequestInfo info = new RequestInfo(WebParamaters.CHANGE_CONFIG_TASK);
        NetworkRequest rq=new NetworkRequest(null,info, TaskCommonRespBody.class);
        NetworkManager.getInstance().enqueueRequest(rq, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                PrefsHelper.getInstance().putLong(TASK_CHANGE_READER_CONFIG, System.currentTimeMillis());
            }

            @Override
            public void onError(ErrorInfo error, Object requestTag) {
            }
        });
    }

    /**
     * A key never written reads as 0L, which counts as pending.
     */
    public static boolean isTaskPending(String task) {
        long lastTime = PrefsHelper.getInstance().getLong(task, 0L);
        return lastTime == 0L;
    }

    public static void reportReaderTime(String startTime, String endTime, String chapterId, ResponseCallback callback){
        TaskReaderTimeReqBody reqBody=new TaskReaderTimeReqBody();
        // The chapter id is sent in the chapterNum field. The caller's callback receives the
        // response unchanged.
        reqBody.chapterNum = chapterId;
        reqBody.startTime= startTime;
        reqBody.endTime=endTime;
        RequestInfo info=new RequestInfo(WebParamaters.ADD_READER_TIME_TASK);
        NetworkRequest request=new NetworkRequest(reqBody,info, TaskReaderTimeRespBody.class);
        NetworkManager.getInstance().enqueueRequest(request,callback);
    }

    public static void fetchRedDot(ResponseCallback callback){
        RequestInfo info=new RequestInfo(WebParamaters.GET_RED_DOT_TASK);
        NetworkRequest request=new NetworkRequest(null,info, TaskRedDotRespBody.class);
        NetworkManager.getInstance().enqueueRequest(request,callback);
    }

    public static void fetchTaskCenter(final TaskCenterListener listener) {
        RequestInfo info = new RequestInfo(WebParamaters.GET_TASK_CENTER);
        NetworkRequest rq=new NetworkRequest(null,info, TaskCenterRespBody.class);
        NetworkManager.getInstance().enqueueRequest(rq, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                if (listener != null) {
                    // A null listener is skipped. The response data is cast to TaskCenterRespBody,
                    // the class given to the request.
                    listener.onSuccess((TaskCenterRespBody) response.getData());
                }
            }

            @Override
            public void onError(ErrorInfo error, Object requestTag) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    public static boolean isTaskCenterCached(){
        RequestInfo info=new RequestInfo(WebParamaters.GET_TASK_CENTER);
        // Uses the cache key of the same request info as fetchTaskCenter, so this checks for a
        // stored task-center response.
        return NetworkManager.getInstance().hasLocalCache(info.getCacheKey());
    }

    public static void fetchTaskCenterCache(NetworkCache.Callback callback){
        RequestInfo info=new RequestInfo(WebParamaters.GET_TASK_CENTER);
        NetworkManager.getInstance().loadLocal(info.getCacheKey(),TaskCenterRespBody.class,callback);
    }

    public static Task findTaskByName(String name) {
        for (Task task : Task.values()) {
            // Matches the display name, not the type code. An unknown name returns null.
            if (TextUtils.equals(task.getTaskName(), name)) {
                return task;
            }
        }
        return null;
    }

    public static TaskMedalTable buildTaskMedal(String taskName) {
        TaskMedalTable medalTable = new TaskMedalTable();
        medalTable.setTaskName(taskName);
        Task task = findTaskByName(taskName);
        // For a name with no matching Task, the record keeps its name and timestamp but gets no
        // type.
        if (task != null) {
            medalTable.setTaskType(task.getTaskType());
        }
        medalTable.setTimeDate(new Date(System.currentTimeMillis()));
        return medalTable;
    }

    /**
     * @param field Calendar.DATE 按天查询，Calendar.WEEK_OF_MONTH 按周查询
     * @param offset 相对当前的偏移量，按天查询时单位为天，按周查询时单位为周
     * @param type 1:new_task, 2: day_task, 3: week_task, 4: action_task
     * @return 时间范围内指定类型的任务记录
     */
    public static List<TaskMedalTable> queryTaskMedals(int field, int offset, String type) {
        Date start = null;
        Date end = null;
        if (field == Calendar.DATE) {
            // 按天查询
            start = ReaderUtils.buildDate(field, 0,0,0, offset);
            end = ReaderUtils.buildDate(field, 23, 59, 59, 0);
        } else if (field == Calendar.WEEK_OF_MONTH) {
            // offset 代表往前或往后多少周，按周查询
            Calendar calendar = Calendar.getInstance();
            // Shifting by offset*7 days before taking the week start gives the Monday offset weeks
            // away. For example, -1 gives last week's Monday.
            calendar.add(Calendar.DATE, offset*7);
            Date now = calendar.getTime();
            Date monday = ReaderUtils.getWeekStart(now);
            Date sunday = ReaderUtils.getWeekEnd(new Date());
            start = ReaderUtils.setTimeOfDay(monday, 0, 0, 0);
            end = ReaderUtils.setTimeOfDay(sunday, 23, 59, 59);
        }

        // Matches the type string against Task.getTaskType values. With any other field, start and
        // end stay null.
        return TaskMedalDao.getInstance(CommonApp.getInstance()).query("taskType", type, "timeDate", start, end);
    }
}

/*
 * A singleton whose execute starts the given AsyncTask with its params on
 * AsyncTask.THREAD_POOL_EXECUTOR; as with any AsyncTask, each task can be executed only once.
 */
package com.iwanvi.common.executor;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool, so they run in parallel instead of one by one.
 */
public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    @SafeVarargs
    public final <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}

/*
 * Singleton that takes requests, answers each from NetworkCache or from the network, and hands the
 * result to the callback registered under the request's cache key. Enqueueing stores the callback
 * as pending and posts message 3. handleMessage then runs executeRequest, which either asks the
 * cache asynchronously or starts a web request right away. The web call runs as a FutureTask on
 * the shared thread pool, and its response is posted as message 1 and passed on through
 * forwardMessage. handleResult resolves a result by key: onSuccess for code "0", onError
 * otherwise, then the key is removed and any dialog dismissed. A request whose key is already
 * pending is dropped.
 */
package com.ixneren.readerapi.network;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixneren.reader.ui.util.MessageDispatcher;
import com.iwanvi.common.dialog.LoadingDialog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkManager extends MessageDispatcher<ResultCallback> {

    public static final String TAG = NetworkManager.class.getSimpleName();

    /**
     * Pool sizes scale with cores: with 4 CPUs the core size is 5 and the maximum is 9.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Threads are named "NetworkManager #1", "#2" and so on, counting up across the process.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "NetworkManager #" + threadNumber.getAndIncrement());
        }
    };
    /**
     * ThreadPoolExecutor grows past the core size only once this 128-slot queue is full; past the
     * maximum threads plus 128 queued tasks, execute throws RejectedExecutionException under the
     * default policy.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE =
            new LinkedBlockingQueue<Runnable>(128);

    /**
     * Assigned in the private constructor, so it stays null until getInstance is first called.
     */
    public static Executor executor = null;
    private final AtomicBoolean busy = new AtomicBoolean();
    /**
     * Shared by every task rather than held per request: set when a task starts running, and
     * deliverResult sends only while it is false.
     */
    private final AtomicBoolean webStarted = new AtomicBoolean();
    private NetworkCache localCache;

    /**
     * Both fields hold only the latest pair; each startWebRequest overwrites them.
     */
    private RequestTask requestTask;
    private FutureTask<?> futureTask;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile NetworkManager instance = null;

    private NetworkManager() {
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS,
                WORK_QUEUE, THREAD_FACTORY);
        localCache = NetworkCache.getInstance();
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    private NetworkResponse buildResponse(NetworkRequest request, ResponseBean result) {
        return new NetworkResponse(request).setResponseBean(result);
    }

    /**
     * Builds a fresh task pair on every call, because a FutureTask runs only once.
     */
    private void initTask() {
        requestTask = new RequestTask() {
            @Override
            public Object call() throws Exception {
                return runRequest();
            }

            public NetworkResponse runRequest() throws Exception {
                // Once this is set, done() sends only a failure for a request that threw; the
                // result goes out from here through sendResult instead.
                webStarted.set(true);
                //在子线程中
                //这里要解析网络上的数据
                NetworkRequest request = this.request;
                String url = request.getUrl();
                Object params = request.getParams();
                Class<?> responseClass = request.getResponseClass();
                ResponseBean result = NetworkApi.request(url, params, responseClass);
                // Any response with non-null data is saved, whatever its code.
                if (request.isCacheEnabled() && null != result.getData()) {
                    localCache.save(request.getCacheKey(), result.getData());
                }
                // sendResult returns the same response, which becomes the FutureTask's value.
                return sendResult(buildResponse(request, result));
            }
        };

        futureTask = new FutureTask<NetworkResponse>(requestTask) {
            // This pair's task: the requestTask field holds only the latest one.
            private final RequestTask task = requestTask;

            @Override
            protected void done() {
                try {
                    // done() runs after completion, so get() returns without blocking.
                    deliverResult(get());
                } catch (InterruptedException e) {
                    Log.w(TAG, e);
                } catch (ExecutionException e) {
                    // A request that threw still answers its callback, as a failed one.
                    Log.w(TAG, e.getCause());
                    sendResult(buildResponse(task.request, new ResponseBean("1", "网络请求异常")));
                } catch (CancellationException e) {
                    // A cancelled task yields null, which is sent only while webStarted is still
                    // false.
                    deliverResult(null);
                }
            }
        };
    }

    private void deliverResult(NetworkResponse response) {
        if (!webStarted.get()) {
            sendResult(response);
        }
    }

    /**
     * what 1 is the forwarding case in handleMessage.
     */
    private NetworkResponse sendResult(NetworkResponse response) {
        Message message = Message.obtain();
        message.obj = response;
        message.what = 1;
        sendMessage(message);
        return response;
    }

    public void enqueueRequest(NetworkRequest request, final ResultCallback resultCallback) {
        // A key already pending makes this call a silent no-op: the second callback is never
        // stored or called.
        if (!hasPending(request.getCacheKey())) {
            request.setCallback(resultCallback);
            // Registered before the message is posted, so the result can find its callback by key.
            addPending(request.getCacheKey(), request.getCallback());
            sendMessage(request.obtainMessage(3));
            LogUtil.log(TAG, "create key = ", request.getCacheKey());
            LogUtil.log(TAG, "requestNetwork", request.getUrl());
        }
    }

    public void enqueueRequestWithDialog(LoadingDialog dialog,
                                         final NetworkRequest request,
                                         final ResultCallback resultCallback) {
        if (!hasPending(request.getCacheKey())) {
            request.setCallback(resultCallback);
            addPending(request.getCacheKey(), request.getCallback());

            // A dialog shown here is dismissed in handleResponse when the result for this key
            // arrives.
            if (dialog != null) {
                request.setDialog(dialog);
                dialog.showLoading();
            }

            sendMessage(request.obtainMessage(3));
            LogUtil.log(TAG, "create key = ", request.getCacheKey());
            LogUtil.log(TAG, "requestNetwork", request.getUrl());
        }
    }

    public void enqueue(NetworkRequest request, boolean showDialog, Activity act, ResultCallback resultCallback) {
        if (showDialog) {
            LoadingDialog dialog = new LoadingDialog(act);
            // Goes through the singleton rather than this, building the LoadingDialog from act
            // only when showDialog is true.
            NetworkManager.getInstance().enqueueRequestWithDialog(dialog, request, resultCallback);
        } else {
            NetworkManager.getInstance().enqueueRequest(request, resultCallback);
        }
    }

    public boolean hasLocalCache(String cacheKey) {
        return localCache.hasCache(cacheKey);
    }

    public void loadLocal(String cacheKey, Class<?> responseClass, NetworkCache.Callback loadLocalCallback) {
        localCache.fetch(cacheKey, responseClass, loadLocalCallback);
    }

    @Override
    protected void handleMessage(Message message) {
        switch (message.what) {
            //转发结果
            case 1:
                // Copies obj into a fresh Message, since the one being handled may be recycled
                // after dispatch.
                Message next = Message.obtain();
                next.obj = message.obj;
                forwardMessage(next);
                break;

            //执行请求
            case 3:
                executeRequest(message);
                break;
        }
    }

    private void executeRequest(Message message) {
        final NetworkRequest request = (NetworkRequest) message.obj;
        LogUtil.log(TAG, "executeRequest", request.getUrl());
        // checkLocalCache returns true only when caching is off; otherwise its async callback
        // decides whether to go to the network.
        if (checkLocalCache(request)) {
            startWebRequest(request);
        }
    }

    private boolean checkLocalCache(final NetworkRequest request) {
        if (!request.isCacheEnabled()) {
            return true;
        }
        //异步回调
        localCache.fetch(request.getCacheKey(), request.getResponseClass(), new NetworkCache.Callback() {
            @Override
            public void onResult(Object data) {
                // On a cache hit a code "0" response is forwarded directly, so onSuccess runs with
                // no network call; a miss (null data) falls back to the web.
                if (data != null) {
                    //执行回调
                    ResponseBean responseBean = new ResponseBean("0", "请求成功",data);
                    NetworkResponse networkResponse = buildResponse(request, responseBean);
                    Message msg = Message.obtain();
                    msg.obj = networkResponse;
                    forwardMessage(msg);
                    LogUtil.log(TAG, "requestLocal", data.toString());
                } else {
                    startWebRequest(request);
                }
            }
        });
        // false keeps executeRequest from starting a second web request alongside the cache
        // lookup.
        return false;
    }

    private void startWebRequest(NetworkRequest request) {
        //子线程中执行
        initTask();
        requestTask.request = request;
        // When both the pool and its queue are full this throws, and the key stays pending.
        executor.execute(futureTask);
        LogUtil.log(TAG, "requestWeb", request.getUrl());
    }

    @Override
    protected void handleResult(Message message) {
        handleResponse(message);
    }

    private void handleResponse(Message message) {
        NetworkResponse response = (NetworkResponse) message.obj;
        // The key is recomputed from the request's params, so params must not change after
        // enqueueing or the pending entry won't match.
        String key = response.getCacheKey();
        String code = response.getCode();
        // A result whose key is not pending is ignored.
        if (hasPending(key)) {
            if (TextUtils.equals("0", code)) {
                getCallback(key).onSuccess(response);
            } else {
                getCallback(key).onError(new ErrorInfo(code, response.getMsg()), response.getData());
            }
            // Removed only after the callback returns, so enqueueing the same key from inside the
            // callback is dropped as a duplicate.
            removePending(key);
            LogUtil.log(TAG, "remove key = ", key);
            //隐藏dialog
            if (response.getDialog() != null) {
                response.getDialog().dismiss();
            }
        }
    }

    /**
     * The type parameters are never used; request must be set before the task runs, as
     * startWebRequest does.
     */
    private abstract static class RequestTask<Requester, Response> implements Callable<Response> {
        NetworkRequest request;
    }

}

/*
 * Caches objects on disk as Gson JSON, one file under `cacheDir` per key. Main-thread calls are
 * posted to one worker `HandlerThread` as message 100 (save) or 101 (read). A read posts message
 * 102 back to the main looper, where callbacks run. Calls from other threads do the disk work at
 * once on the calling thread. Main-thread fetches of a key already being read share that one read:
 * the first caller is kept in `callbacks`, and later callers wait in `pendingRequests` until the
 * 102 message arrives.
 */
package com.ixneren.readerapi.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixneren.readerapi.utils.FileUtils;
import com.google.gson.Gson;
import com.iwanvi.common.GlobalConfig;
import com.iwanvi.common.network.ErrorMsgException;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

public class NetworkCache {

    /**
     * `volatile` together with the double-checked lock in `getInstance` ensures that only one
     * instance, and so only one worker thread, is created.
     */
    private static volatile NetworkCache instance;

    public static final String cacheDir = GlobalConfig.ROOT_PATH + "/networkCache";

    /**
     * 存在从缓存获取数据的请求, 等待缓存结果返回, 返回后移除
     */
    private Map<String, Callback> callbacks = new ConcurrentHashMap<>();

    /**
     * Holds `CacheRequest` entries for fetches whose key already has a read in flight. The deque
     * is untyped, so entries are type-checked when iterated.
     */
    private LinkedBlockingDeque pendingRequests = new LinkedBlockingDeque();

    public static NetworkCache getInstance() {
        if (instance == null) {
            synchronized (NetworkCache.class) {
                if (instance == null) {
                    instance = new NetworkCache();
                }
            }
        }
        return instance;
    }

    /**
     * 从缓存返回的数据统一使用此handler
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 102: // 缓存读取结果
                    String key = msg.getData().getString("key");
                    if (!TextUtils.isEmpty(key)) {
                        dispatchCallbacks(msg, key); // 由于可能有多个对同一数据的请求(但在并发期时间不一致), 这里需要遍历发送到指定的接收者
                        // Waiters are answered before the first caller. Removing the key
                        // afterwards lets the next fetch of that key start a fresh disk read
                        // instead of queueing.
                        callbacks.get(key).onResult(msg.obj);
                        callbacks.remove(key);
                    }
                    break;
                default:
                    break;
            }
        }

        private void dispatchCallbacks(Message msg, String key) {
            for (Object obj : pendingRequests) {
                if (obj instanceof CacheRequest) {
                    CacheRequest cacheRequest = (CacheRequest) obj;
                    if (TextUtils.equals(cacheRequest.key, key)) {
                        cacheRequest.callback.onResult(msg.obj);
                        pendingRequests.remove(cacheRequest);
                    }
                }
            }
        }
    };

    private HandlerThread workerThread = new HandlerThread("NetworkCache - thread");

    private Handler workerHandler;

    private NetworkCache() {
        workerThread.start();
        // The handler is built after `start()` because it needs the worker thread's looper.
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 101: // 获取
                        Message result = Message.obtain();
                        result.what = 102;
                        result.obj = readFromDisk(msg.getData().getString("key"), (Class<?>) msg.obj);
                        // The original bundle carrying the key is copied onto the reply so the
                        // main handler can find who is waiting.
                        result.setData(msg.getData());

                        mainHandler.sendMessage(result);
                        break;
                    case 100: // 保存
                        writeToDisk(msg.getData().getString("key"), msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 存储在缓存中的文件名为 key
     */
    private void writeToDisk(String key, Object obj) {
        // A null or empty key, or a null object, is skipped without a write. Encoding errors are
        // only logged.
        if (!TextUtils.isEmpty(key) && obj != null) {
            try {
                FileUtils.writeBytes(cacheDir + "/" + key,
                        new Gson().toJson(obj).getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public void save(String key, Object obj) {
        // Main-thread saves go to the worker to keep disk I/O off the UI thread; other threads
        // write directly.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            postToWorker(100, key, obj);
        } else {
            writeToDisk(key, obj);
        }
    }

    private void postToWorker(int what, String key, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        Bundle extras = new Bundle();
        extras.putString("key", key);
        msg.setData(extras);
        workerHandler.sendMessage(msg);
    }

    public void fetch(String key, Class<?> clazz, Callback callback) {
        // A null key or class returns without ever calling the callback.
        if (clazz == null || key == null) return;

        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (!callbacks.containsKey(key)) { // 如果相同key的请求不在并发期则开启新的请求
                callbacks.put(key, callback);
                postToWorker(101, key, clazz);
            } else { // 在并发期时加入等待队列
                pendingRequests.offer(new CacheRequest(key, callback));
            }
        } else {
            // Off the main thread the callback runs synchronously on the calling thread, bypassing
            // both `callbacks` and `pendingRequests`.
            callback.onResult(readFromDisk(key, clazz));
        }
    }

    /**
     * Any failure, such as a missing file or invalid JSON, is logged and gives null, so a cache
     * miss reaches callers as null.
     */
    private Object readFromDisk(String key, Class<?> clazz) {
        Object obj = null;
        try {
            String jsonString = FileUtils.readFile(cacheDir + "/" + key, "utf-8");
            obj = new Gson().fromJson(jsonString, clazz);
        } catch (ErrorMsgException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Only checks that the file exists; its content is not parsed or validated.
     */
    public boolean hasCache(String key) {
        return FileUtils.exists(cacheDir + "/" + key);
    }

    public interface Callback {
        void onResult(Object object);
    }

    private class CacheRequest {
        public String key;
        public Callback callback;

        public CacheRequest(String key, Callback callback) {
            this.key = key;
            this.callback = callback;
        }
    }

}

/*
 * Base for classes that do work off the main thread and hand results back to it: each instance
 * starts its own HandlerThread, queues messages from sendMessage to handleMessage there, and
 * queues messages from forwardMessage to handleResult on the main looper. A subclass can call
 * forwardMessage from handleMessage to pass a result on. Alongside that, a concurrent map keyed by
 * string holds callbacks waiting for a result; null keys and null callbacks are ignored instead of
 * stored.
 */
package com.ixneren.reader.ui.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Two-stage message handling: sendMessage runs handleMessage on the dispatcher's own background
 * thread, forwardMessage runs handleResult on the main thread. Callbacks waiting for a result are
 * kept by key.
 *
 * @param <T> type of the waiting callbacks
 */
public abstract class MessageDispatcher<T> {

    /**
     * ConcurrentHashMap lets the dispatcher thread and the main thread add and look up callbacks
     * at the same time; it rejects null keys and values, hence the null checks below.
     */
    private final Map<String, T> pending = new ConcurrentHashMap<>();
    private final Handler workHandler;
    private final Handler mainHandler;

    public MessageDispatcher() {
        // The thread name uses the subclass's simple name, so each dispatcher's thread can be told
        // apart.
        HandlerThread thread = new HandlerThread(getClass().getSimpleName() + " - dispatcher");
        thread.start();
        workHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                MessageDispatcher.this.handleMessage(msg);
            }
        };
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleResult(msg);
            }
        };
    }

    /**
     * Called on the dispatcher thread for each message given to sendMessage.
     */
    protected abstract void handleMessage(Message message);

    /**
     * Called on the main thread for each message given to forwardMessage.
     */
    protected abstract void handleResult(Message message);

    /**
     * A Message can be queued only once, so the same instance must not go to both sendMessage and
     * forwardMessage.
     */
    public void sendMessage(Message message) {
        workHandler.sendMessage(message);
    }

    public void forwardMessage(Message message) {
        mainHandler.sendMessage(message);
    }

    public boolean hasPending(String key) {
        return key != null && pending.containsKey(key);
    }

    public void addPending(String key, T callback) {
        if (key != null && callback != null) {
            pending.put(key, callback);
        }
    }

    public T getCallback(String key) {
        return key == null ? null : pending.get(key);
    }

    public void removePending(String key) {
        if (key != null) {
            pending.remove(key);
        }
    }
}

/*
 * Static registry of handlers, each of which receives every message passed to sendMessage.
 */
package com.iwanvi.common.utils;

import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide broadcast of {@link Message}s: every registered handler gets its own copy.
 */
public class MessageCenter {
    /**
     * Copy-on-write so handlers may be added or removed while a send is iterating.
     */
    private static final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public static void addHandler(Handler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public static void sendMessage(Message msg) {
        for (Handler handler : handlers) {
            // Each handler needs its own copy because a Message can sit in only one queue at a
            // time; the caller's message itself is never queued.
            handler.sendMessage(Message.obtain(msg));
        }
    }
}

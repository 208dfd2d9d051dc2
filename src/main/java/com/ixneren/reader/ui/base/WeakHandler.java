/*
 * Delivers messages on the main thread to a target held only weakly, so pending messages don't
 * keep it alive; once the target is collected, its messages are dropped instead of reaching
 * onMessageReceived.
 */
package com.ixneren.reader.ui.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private WeakReference<T> ref;

    public WeakHandler(T ref) {
        super(Looper.getMainLooper());
        this.ref = new WeakReference<T>(ref);
    }

    @Override
    public void handleMessage(Message msg) {

        T out = this.ref == null ? null : this.ref.get();
        if (out != null) {
            onMessageReceived(out, msg);
        }
    }

    protected abstract void onMessageReceived(T outer, Message msg);
}

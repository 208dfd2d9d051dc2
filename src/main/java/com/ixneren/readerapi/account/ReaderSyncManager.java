/*
 * Runs account sync jobs on one named background thread and reports the outcome to registered
 * listeners. sync starts a job only when none is queued or running; the job quick-registers when
 * there is no account or uid, otherwise refetches the account, and on success marks the manager
 * synced, sends message 4221 and calls onLogin. reset clears the synced mark and calls onLogout.
 * Listener calls are posted to the main looper, so they run later on the main thread.
 */
package com.ixneren.readerapi.account;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iwanvi.common.network.ErrorMsgException;
import com.iwanvi.common.utils.AppLog;
import com.iwanvi.common.utils.MessageCenter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Brings the account in line with the server, on a background thread. Without an account it
 * quick-registers a new user; with one it fetches the account again. Listeners hear onLogin, on
 * the main thread, when a sync got the account from the server, and onLogout when a synced user
 * is replaced by another.
 */
public class ReaderSyncManager {

    public static final String TAG = ReaderSyncManager.class.getSimpleName();

    public interface AccountListener {
        void onLogin();

        void onLogout();
    }

    private static ReaderSyncManager instance;

    /**
     * Copy-on-write, so a notice loops over a snapshot and adding or removing a listener inside a
     * callback does not disturb it.
     */
    private final List<AccountListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker runs jobs in order; together with syncing, at most one sync at a time runs
     * from here.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "ReaderSyncManager");
        }
    });
    /**
     * Set while a sync is queued or running, so repeated calls start only one.
     */
    private final AtomicBoolean syncing = new AtomicBoolean();
    /**
     * True from a successful sync until reset; volatile because the worker writes it while reset
     * may run on another thread.
     */
    private volatile boolean synced;

    /**
     * Synchronized so two threads cannot create two managers.
     */
    public static synchronized ReaderSyncManager getInstance() {
        if (instance == null) {
            instance = new ReaderSyncManager();
        }
        return instance;
    }

    private ReaderSyncManager() {
    }

    public void addAccountListener(AccountListener listener) {
        // Null and repeats are ignored, so a listener hears each notice once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAccountListener(AccountListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts a sync unless one is running.
     */
    public void sync() {
        if (!syncing.compareAndSet(false, true)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    ok = syncAccount();
                } finally {
                    // Cleared in finally, so even an Error from the sync leaves sync callable
                    // again; it is cleared before the notice, so a new sync may start while this
                    // one reports.
                    syncing.set(false);
                }
                if (ok) {
                    synced = true;
                    notifyLogin();
                }
            }
        });
    }

    private boolean syncAccount() {
        AccountManager accountManager = AccountManager.getInstance();
        try {
            // A uid of 0 or below counts as no account even when an account object exists.
            if (accountManager.getAccount() == null || accountManager.getUid() <= 0) {
                AppLog.info(TAG, "no account, quick register");
                return accountManager.registerQuick();
            }
            AppLog.info(TAG, "fetch account " + accountManager.getUid());
            return accountManager.fetchAccountFromNetwork() != null;
        } catch (ErrorMsgException e) {
            AppLog.info(TAG, "sync failed: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Called when the user changes. If a user had been synced, it is forgotten and listeners hear
     * onLogout; the sync that brought the new user then reports onLogin.
     */
    public void reset() {
        if (synced) {
            synced = false;
            notifyListeners(false);
        }
    }

    private void notifyLogin() {
        // 4221 makes the open screens (side menu, VIP) show the account as loaded now.
        Message msg = Message.obtain();
        msg.what = 4221;
        MessageCenter.sendMessage(msg);
        notifyListeners(true);
    }

    private void notifyListeners(final boolean login) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AccountListener listener : listeners) {
                    if (login) {
                        listener.onLogin();
                    } else {
                        listener.onLogout();
                    }
                }
            }
        });
    }
}

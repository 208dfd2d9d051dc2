/*
 * Client for a download service that runs as ChapterDownloadManager and is reached through an AIDL
 * interface once bound. bindDownloadService starts the binding, and the interface arrives later in
 * onServiceConnected. Calls made before that, or after a disconnect or unbind, do nothing and
 * return a fallback value. Each public method forwards to a private wrapper that calls the
 * interface and prints any RemoteException. The interface, the binding flag and the connection
 * belong to one lazily created instance.
 */
package com.ixneren.reader.ui.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixneren.content.ChapterDownloadManager;
import com.ixneren.content.aidl.DownloadService;
import com.ixneren.content.aidl.DownloadState;
import com.ixneren.content.aidl.DownloadTask;
import com.iwanvi.common.utils.AppLog;

/**
 * 下载管理器内部服务调用客户端
 */
public class DownloadServiceClient {

    /**
     * volatile, so the unlocked first check never sees a partly built object.
     */
    private static volatile DownloadServiceClient instance;

    public static DownloadServiceClient getInstance() {
        // Double check locking for instance
        if(instance == null) {
            synchronized (DownloadServiceClient.class) {
                if (instance == null) {
                    instance = new DownloadServiceClient();
                }
            }
        }
        return instance;
    }

    private DownloadServiceClient() {
    }

    /**
     * Null until connected, and null again after a disconnect or unbind. Every wrapper checks it
     * before calling.
     */
    private DownloadService service;
    /**
     * Holds bindService's result, so it is true only when the system accepted the binding.
     */
    private boolean bound;
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Turns the raw binder into the service interface that all the wrappers use.
            DownloadServiceClient.this.service = DownloadService.DownloadServiceStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service process goes away. Calls are no-ops until the system
            // reconnects and onServiceConnected runs again.
            DownloadServiceClient.this.service = null;
        }
    };

    public void bindDownloadService(Context context) {
        if(connection != null){
            // BIND_AUTO_CREATE creates the service if it is not running. The binding is held on
            // the context passed in, so unbinding must use that same context.
            bound = context.bindService(new Intent(context.getApplicationContext(), ChapterDownloadManager.class),
                    connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds only while bound, and drops the stub, yet always asks the service to stop. A stop
     * failure is printed and ignored.
     */
    public void unbindDownloadService(Context context) {
        if (bound) {
            if (connection != null) {
                context.unbindService(connection);
            }
            bound = false;
            service = null;
        }
        // stopService runs even when no binding was held.
        try{
            context.stopService(new Intent(context.getApplicationContext(), ChapterDownloadManager.class));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private int queryTaskIndex(String bookId) {
        // -1 means not connected or the remote call failed; any other value comes from the
        // service.
        int taskIndex = -1;
        if (service != null) {
            try {
                taskIndex = service.getTaskIndex(bookId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return taskIndex;
    }

    /**
     * Only the id and name reach the service. The result is 0 whether or not the call ran.
     */
    public int addTask(String bookId, String name, String coverUrl, String description) {
        if (service != null) {
            try {
                service.addTask(bookId,name);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns 0 whether or not the call ran.
     */
    public int addTaskDetailed(String bookId, String name, String coverUrl, int totalChapterCount) {
        if(service != null){
            try {
                service.addDetailedTask(bookId, name, coverUrl, totalChapterCount);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns 0 whether or not the task was sent.
     */
    private int sendTask(DownloadTask task) {
        if (service != null) {
            try {
                service.addDownloadTask(task);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private int pauseService(String bookId) {
        // -1 means not connected or the remote call failed.
        int pauseState = -1;
        if (service != null) {
            try {
                pauseState = service.pauseDownload(bookId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return pauseState;
    }

    private int resumeService(String bookId) {
        // -1 means not connected or the remote call failed.
        int resumeState = -1;
        if (service != null) {
            try {
                resumeState = service.resumeDownload(bookId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return resumeState;
    }

    private DownloadState queryDownloadState(String bookId) {
        // Null when not connected or the remote call failed.
        DownloadState downloadState = null;
        if (service != null) {
            try {
                downloadState = service.getDownloadState(bookId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return downloadState;
    }

    /**
     * Returns 0 whether or not the removal ran.
     */
    private int removeService(String bookId) {
        if (service != null) {
            try {
                service.removeDownload(bookId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getTaskIndex(String bookId) {
        return queryTaskIndex(bookId);
    }

    public int enqueueTask(String bookId, String name, String coverUrl,
                           String description) {
        // Same as addTask. coverUrl and description are not sent.
        return addTask(bookId, name, coverUrl, description);
    }

    public int addDownloadTask(DownloadTask downloadTask) {
        return sendTask(downloadTask);
    }

    public int pauseDownload(String bookId) {
        // Logs the book id before pausing.
        AppLog.info("DownloadSerivce", "jsPauseDownload:" + bookId);
        return pauseService(bookId);
    }

    public int resumeDownload(String bookId) {
        // Logs the book id before resuming.
        AppLog.info("DownloadSerivce", "jsResumeDownload:" + bookId);
        return resumeService(bookId);
    }

    public DownloadState getDownloadState(String bookId)
    {
        return queryDownloadState(bookId);
    }

    public int removeDownload(String bookId)
    {
        return removeService(bookId);
    }
}

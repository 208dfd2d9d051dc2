/*
 * Declares the download controls and a Binder base class that implements them in-process: the
 * service returns a DownloadServiceStub from onBind, and a client turns the IBinder back into the
 * interface with asInterface. Only a local interface is looked up, so asInterface gives null for a
 * binder from another process.
 */
package com.ixneren.content.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The download service's calls (ChapterDownloadManager). The service runs in the app's own
 * process, so its binder is handed over as it is: asInterface gives back the local object.
 */
public interface DownloadService extends IInterface {

    /** The place of the book's task in the queue; -1 when it has none. */
    int getTaskIndex(String bookId) throws RemoteException;

    /**
     * Queues the book with no cover and a chapter total of 0.
     */
    void addTask(String bookId, String name) throws RemoteException;

    void addDetailedTask(String bookId, String name, String coverUrl, int totalChapterCount) throws RemoteException;

    void addDownloadTask(DownloadTask task) throws RemoteException;

    /** 0 when the book's task was paused; -1 when it has none. */
    int pauseDownload(String bookId) throws RemoteException;

    /** 0 when the book's task goes on; -1 when it has none. */
    int resumeDownload(String bookId) throws RemoteException;

    /** null when the book has no task. */
    DownloadState getDownloadState(String bookId) throws RemoteException;

    void removeDownload(String bookId) throws RemoteException;

    abstract class DownloadServiceStub extends Binder implements DownloadService {
        /**
         * The key attachInterface registers and queryLocalInterface looks up; both must use the
         * same string.
         */
        private static final String DESCRIPTOR = "com.ixneren.content.aidl.DownloadService";

        public DownloadServiceStub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on it returns this
            // very object.
            attachInterface(this, DESCRIPTOR);
        }

        public static DownloadService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Gives back the attached object for a same-process binder and null otherwise, so
            // callers must handle null.
            return (DownloadService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

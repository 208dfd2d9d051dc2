/*
 * Runs queued book downloads on one background thread and lets clients control them through a
 * binder. Each add creates a Job, puts it in the shared jobs list and hands it to the
 * single-thread executor, so jobs run one at a time in submission order. Pause, remove and the
 * job's own loop coordinate through the job's volatile state, which the loop checks before each
 * chapter. The jobs list and the switch into RUNNING are guarded by the service instance's lock,
 * while the download loop itself runs outside it. onCreate must create the executor before any add
 * or resume call, and onDestroy stops it with shutdownNow.
 */
package com.ixneren.content;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixneren.content.aidl.DownloadService;
import com.ixneren.content.aidl.DownloadState;
import com.ixneren.content.aidl.DownloadTask;
import com.ixneren.reader.ui.util.VolumeManager;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.network.BookApi;
import com.iwanvi.common.network.ErrorMsgException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download service: books are downloaded one after another, in the order they were asked
 * for. A book's chapters that the user may read (bought or free) are fetched and kept on the
 * device (BookApi.fetchChapter keeps them), so they open without the network; the others come
 * without text and are left out (the requests say they are a download's, so none is bought).
 */
public class ChapterDownloadManager extends Service {

    /**
     * Jobs in add order, whose positions getTaskIndex reports; read or changed only while holding
     * the service's lock (find does not lock, so its callers must).
     */
    private final List<Job> jobs = new ArrayList<>();
    /**
     * Created in onCreate, so nothing can be queued before the service exists.
     */
    private ExecutorService worker;

    private class Job implements Runnable {
        final DownloadTask task;
        /**
         * Written by the binder methods under the lock and by run without it; volatile so the loop
         * sees a pause or removal made on another thread before its next chapter.
         */
        volatile int state = DownloadState.WAITING;
        /**
         * Set after each chapter check so getDownloadState can report progress while the job is
         * still running.
         */
        volatile int downloaded;

        Job(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // The check and the switch to RUNNING happen under one lock so a pause or remove
            // cannot slip in between. The same Job can sit in the executor more than once (resume
            // submits it again), and a copy that finds it paused, removed, already running or
            // finished simply returns here.
            synchronized (ChapterDownloadManager.this) {
                if (state != DownloadState.WAITING || !jobs.contains(this)) {
                    return;
                }
                state = DownloadState.RUNNING;
            }
            // A null result marks the job FAILED without touching any chapter.
            List<Volume> volumes = VolumeManager.getInstance().loadVolumes(ChapterDownloadManager.this,
                    task.bookId, null, 0, -1);
            if (volumes == null) {
                state = DownloadState.FAILED;
                return;
            }
            int count = 0;
            for (Volume volume : volumes) {
                for (Chapter chapter : volume.getChapters()) {
                    // Checked before every chapter, so a pause or remove stops the job at the next
                    // chapter and keeps the chapters already saved.
                    if (state != DownloadState.RUNNING) {
                        return;
                    }
                    // Chapters already saved are not fetched again, so a rerun skips what an
                    // earlier run stored.
                    if (!Chapter.hasDownload(task.bookId, chapter.getId())) {
                        try {
                            BookApi.of(task.bookId).fetchChapter(chapter.getId(), true);
                        } catch (ErrorMsgException e) {
                            e.printStackTrace();
                            // Any fetch error ends the whole job as FAILED; resumeDownload accepts
                            // FAILED and queues it again, starting from the first chapter but
                            // skipping saved ones.
                            state = DownloadState.FAILED;
                            return;
                        }
                    }
                    // Checked again after the fetch because a fetch need not leave the chapter
                    // saved; only saved chapters count, so with 10 chapters of which 3 get saved,
                    // downloaded ends at 3.
                    if (Chapter.hasDownload(task.bookId, chapter.getId())) {
                        downloaded = ++count;
                    }
                }
            }
            // Reached only when every chapter was visited with no pause, removal or error.
            state = DownloadState.FINISHED;
        }
    }

    /**
     * Every method that reads or changes jobs takes the service's lock, the same one run takes, so
     * queue changes and the switch to RUNNING never interleave.
     */
    private final DownloadService.DownloadServiceStub binder = new DownloadService.DownloadServiceStub() {

        @Override
        public int getTaskIndex(String bookId) {
            synchronized (ChapterDownloadManager.this) {
                // indexOf(null) gives -1 when the book has no job.
                return jobs.indexOf(find(bookId));
            }
        }

        @Override
        public void addTask(String bookId, String name) {
            addDownloadTask(new DownloadTask(bookId, name, null, 0));
        }

        @Override
        public void addDetailedTask(String bookId, String name, String coverUrl, int totalChapterCount) {
            addDownloadTask(new DownloadTask(bookId, name, coverUrl, totalChapterCount));
        }

        /** A book already waiting or downloading is not queued twice. */
        @Override
        public void addDownloadTask(DownloadTask task) {
            synchronized (ChapterDownloadManager.this) {
                Job job = find(task.bookId);
                // Only WAITING or RUNNING blocks a new add; a PAUSED, FINISHED or FAILED job for
                // the same book is dropped and a fresh job with downloaded 0 goes to the end of
                // the queue.
                if (job != null && (job.state == DownloadState.WAITING || job.state == DownloadState.RUNNING)) {
                    return;
                }
                // remove(null) leaves the list unchanged when the book had no job.
                jobs.remove(job);
                job = new Job(task);
                jobs.add(job);
                worker.execute(job);
            }
        }

        @Override
        public int pauseDownload(String bookId) {
            synchronized (ChapterDownloadManager.this) {
                Job job = find(bookId);
                if (job == null) {
                    return -1;
                }
                // FINISHED and FAILED jobs keep their state, yet the call still answers 0.
                if (job.state == DownloadState.WAITING || job.state == DownloadState.RUNNING) {
                    job.state = DownloadState.PAUSED;
                }
                return 0;
            }
        }

        @Override
        public int resumeDownload(String bookId) {
            synchronized (ChapterDownloadManager.this) {
                Job job = find(bookId);
                if (job == null) {
                    return -1;
                }
                // The same Job is submitted again and runs after whatever is ahead of it in the
                // executor; downloaded keeps its earlier value until the new run updates it.
                if (job.state == DownloadState.PAUSED || job.state == DownloadState.FAILED) {
                    job.state = DownloadState.WAITING;
                    worker.execute(job);
                }
                return 0;
            }
        }

        @Override
        public DownloadState getDownloadState(String bookId) {
            synchronized (ChapterDownloadManager.this) {
                Job job = find(bookId);
                // A snapshot taken under the lock; the job may move on right after it.
                return job == null ? null : new DownloadState(job.state, job.downloaded);
            }
        }

        @Override
        public void removeDownload(String bookId) {
            synchronized (ChapterDownloadManager.this) {
                Job job = find(bookId);
                if (job != null) {
                    // Setting PAUSED makes a running job stop at its next chapter, and a job still
                    // waiting in the executor stops at run's jobs.contains check; chapters already
                    // saved stay on the device.
                    job.state = DownloadState.PAUSED;
                    jobs.remove(job);
                }
            }
        }
    };

    /**
     * Linear search by bookId where the first match wins; addDownloadTask keeps at most one job
     * per book in the list.
     */
    private Job find(String bookId) {
        for (Job job : jobs) {
            if (job.task.bookId.equals(bookId)) {
                return job;
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        worker = Executors.newSingleThreadExecutor();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Drops jobs not yet started and interrupts the worker thread.
        worker.shutdownNow();
        super.onDestroy();
    }
}

/*
 * Opens the reader for a book. For IxneRen and Migu books, it first finds and fetches the target
 * chapter in the background. startReader checks the book and either runs a ChapterLoadTask or
 * calls openReader directly. Only one task is tracked in loadTask, and starting another cancels
 * it. The task resolves the chapter against the volume list or the stored reading position, takes
 * it from the local download or the network, and then, on the main thread, opens the reader, opens
 * the pay screen or shows an error. LoadCallback hears of each outcome except the pay screen.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.PayWebActivity;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.ScreenLauncher;
import com.ixneren.readerapi.beans.BookCacheEntry;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.network.BookApi;
import com.iwanvi.common.activity.LoadingActivity;
import com.iwanvi.common.executor.TaskExecutor;
import com.iwanvi.common.network.ErrorMsgException;
import com.iwanvi.common.utils.AppLog;
import com.iwanvi.common.utils.DensityUtil;
import com.iwanvi.common.utils.ToastUtils;

import java.util.List;

import org.geometerplus.fbreader.book.ReadBook;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class ChapterLoader {

    /**
     * Created by the synchronized getInstance.
     */
    private static ChapterLoader instance;
    /**
     * The most recent task. A finishing task compares itself with this to decide whether to
     * dismiss the loading view.
     */
    private ChapterLoadTask loadTask;

    public static synchronized ChapterLoader getInstance() {
        if (instance == null) {
            instance = new ChapterLoader();
        }
        return instance;
    }

    /**
     * Keeps other readers open.
     */
    public void startReader(Context context, ShelfItemBook book, Chapter chapter, LoadCallback callback) {
        startReader(context, book, chapter, false, callback);
    }

    /**
     * An empty book id fails at once with a toast and a false callback. IxneRen and Migu books
     * cancel any running load before starting the new one. Other types open directly and their
     * callback is never called.
     */
    public void startReader(Context context, ShelfItemBook book, Chapter chapter, boolean closeOtherReaders, LoadCallback callback) {
        if (book == null || TextUtils.isEmpty(book.getBookId())) {
            ToastUtils.showToast("无效的书籍信息!");
            if (callback != null) {
                callback.onLoadResult(false);
            }
            return;
        }

        if (book.getBookType() == IBookbase.BookType.Type_IxneRen
                || book.getBookType() == IBookbase.BookType.Type_Migu) {
            // The old task is cancelled before loadTask is replaced, so its delivery sees the new
            // task in loadTask.
            cancelLoad();
            loadTask = new ChapterLoadTask(context, book, chapter, closeOtherReaders, callback);
            // The argument array holds one null string, which loadContent does not read.
            TaskExecutor.getInstance().execute(loadTask, new String[]{null});
            AppLog.debug("dev_log", "tryRead: read.run");
        } else {
            openReader(context, book, chapter, closeOtherReaders);
        }
    }

    private void openReader(Context context, ShelfItemBook book, Chapter chapter, boolean closeOtherReaders) {
        // Only the first ReadActivity in the activity list is checked; the loop stops after it,
        // whether it was finished or kept.
        if (closeOtherReaders) {
            List<Activity> list = GlobalApp.getInstance().getActivities();
            for (Activity activity : list) {
                if ((activity instanceof ReadActivity)) {
                    ShelfItemBook loadBook = ((ReadActivity) activity).getBook();
                    // Keep the reader that already shows this book
                    if (loadBook == null || book == null || !loadBook.equals(book)) {
                        activity.finish();
                    }
                    break;
                }
            }
            // A PayWebActivity caller is closed as well.
            if (context instanceof PayWebActivity) {
                ((PayWebActivity) context).finish();
            }
        }

        if (chapter == null || TextUtils.isEmpty(chapter.getId())) {
            context.startActivity(ReadActivity.createIntent(context, book));
        } else {
            // For IxneRen and Migu, a chapter id of "0" is handled like an empty id, so the reader
            // gets no chapter.
            if ("0".equals(chapter.getId())
                    && (book.getBookType() == IBookbase.BookType.Type_IxneRen
                    || book.getBookType() == IBookbase.BookType.Type_Migu)) {
                context.startActivity(ReadActivity.createIntent(context, book));
            } else {
                context.startActivity(ReadActivity.createIntent(context, book, chapter));
            }

            // A ReadActivity caller is finished after the new reader starts, but only when a
            // chapter was given.
            if (context instanceof ReadActivity) {
                ((ReadActivity) context).finishCurrent();
            }
        }
    }

    public void openPayScreen(Context context, BookCacheEntry entry) {
        // context must be an Activity, or the cast throws.
        if (!((Activity) context).isFinishing()) {
            ScreenLauncher.launch(context, entry, 4);
        }
    }

    public void cancelLoad() {
        if (loadTask != null) {
            // cancel(true) may interrupt the background thread, and AsyncTask then calls
            // onCancelled instead of onPostExecute.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Background load of one chapter. In deliver, a null result shows an error, a loaded result
     * opens the reader, and an entry without content opens the pay screen.
     */
    private class ChapterLoadTask extends AsyncTask {

        private Context context;
        private LoadCallback callback;
        private ShelfItemBook book;
        private Chapter chapter;
        private boolean closeOthers;
        /**
         * Set on the background thread and shown by deliver.
         */
        private String errorMessage = null;
        /**
         * True only when the chapter is downloaded locally, or was fetched with content.
         */
        private boolean loaded = false;

        ChapterLoadTask(Context context, ShelfItemBook book, Chapter chapter, boolean closeOtherReaders, LoadCallback callback) {
            this.context = context;
            this.book = book;
            this.chapter = chapter;
            this.callback = callback;
            this.closeOthers = closeOtherReaders;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paired with dismissLoading in deliver.
            if (context instanceof LoadingActivity) {
                ((LoadingActivity) context).showLoading();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadContent((String[]) params);
        }

        protected BookCacheEntry loadContent(String... strings) {
            BookCacheEntry result = null;
            // Reset so that each run starts unloaded.
            loaded = false;
            if (isCancelled()) {
                return result;
            }

            // The chapter is replaced by the resolved one, possibly null, and deliver uses it
            // later. The isCancelled checks between steps skip the remaining work.
            this.chapter = findChapter(chapter);
            if (isCancelled()) {
                return result;
            }

            if (chapter == null) {
                errorMessage = "加载失败！";
            } else {
                // A downloaded chapter gives an empty BookCacheEntry as a non-null result with
                // loaded true. deliver then opens the reader and ignores the entry's fields.
                if (Chapter.hasDownload(book.getBookId(), chapter.getId())) {
                    if (!isCancelled()) {
                        loaded = true;
                        result = new BookCacheEntry();
                    }
                } else {
                    if (DensityUtil.isNetworkAvailable(context)) {
                        try {
                            BookCacheEntry bookCacheEntry = BookApi.of(book.getBookId()).fetchChapter(chapter.getId());
                            // An entry without content keeps loaded false but is still returned,
                            // which sends deliver to the pay screen. Only ErrorMsgException is
                            // caught here.
                            if (bookCacheEntry != null && bookCacheEntry.getContent() != null) {
                                loaded = true;
                            }
                            result = bookCacheEntry;
                        } catch (ErrorMsgException e) {
                            errorMessage = e.getMessage();
                        }
                    } else {
                        errorMessage = "无法连接服务器,稍后重试!";
                    }
                }
            }
            return result;
        }

        private List<Volume> loadVolumes() {
            // The cached list is used first. The network load runs only when the cache is null or
            // empty.
            List<Volume> volumes = VolumeManager.getInstance().getCachedVolumes(book.getBookId());
            if (volumes == null || volumes.size() == 0) {
                volumes = VolumeManager.getInstance().loadVolumes(context, book.getBookId(), null, 0, -1);
            }
            return volumes;
        }

        /**
         * With no chapter, or with an empty id or "0", the stored reading position is used, else
         * the first chapter of the first non-empty volume. A given chapter is matched with indexOf
         * against the volumes.
         */
        private Chapter findChapter(Chapter toFindChapter) {
            Chapter chapter = null;
            if (toFindChapter != null && !TextUtils.isEmpty(toFindChapter.getId()) && !toFindChapter.getId().equals("0")) {
                List<Volume> volumes = loadVolumes();
                if (volumes != null && volumes.size() > 0) {

                    for (Volume volume : volumes) {
                        // indexOf matches by Chapter equality. The list's own element replaces the
                        // probe, which may carry only an id.
                        int index = volume.getChapters().indexOf(toFindChapter);
                        if (index >= 0) {
                            chapter = volume.getChapters().get(index);
                            break;
                        }
                    }

                    // Reached only when the first list was non-empty. Volumes are loaded once more
                    // without the cache, and if the chapter is still missing, the result is null.
                    if (chapter == null) {
                        volumes = VolumeManager.getInstance().loadVolumes(context, book.getBookId(), null, 0, -1);
                        if (volumes != null) {
                            for (Volume volume : volumes) {
                                int index = volume.getChapters().indexOf(toFindChapter);
                                if (index >= 0) {
                                    chapter = volume.getChapters().get(index);
                                    break;
                                }
                            }
                        }
                    }
                }

            } else {
                ZLTextPosition position = null;
                // The stored position for this book id and name supplies the chapter id through
                // its tag.
                ReadBook readBook = ReadBook.getByFile(
                        new ZL17KPlainTxtFile(book.getBookId(),book.getName(), null, null));
                if (readBook != null) {
                    position = readBook.getStoredPosition();
                }

                if (position != null) {
                    chapter = new Chapter();
                    chapter.setId(position.getTag());
                }
                //未读过, 取第一章
                if(chapter == null) {
                    // Volumes without chapters are skipped. If all are empty, or none load, the
                    // result stays null.
                    List<Volume> volumes = loadVolumes();
                    if (volumes != null && volumes.size() > 0) {
                        for (Volume volume : volumes) {
                            if (volume.getChapters().size() > 0) {
                                chapter = volume.getChapters().get(0);
                                break;
                            }
                        }
                    }
                }
            }
            return chapter;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Both completion paths use deliver, so a cancelled task still reports false to its
            // callback.
            deliver((BookCacheEntry) o);
        }

        @Override
        protected void onCancelled(Object o) {
            deliver((BookCacheEntry) o);
        }

        protected void deliver(BookCacheEntry entry) {
            super.onPostExecute(entry);
            // A cancelled load leaves the loading view to a newer load on the same screen.
            if (context instanceof LoadingActivity
                    && (loadTask == null || loadTask == this || loadTask.context != context)) {
                ((LoadingActivity) context).dismissLoading();
            }
            // For example, when task A is cancelled by task B on the same screen, loadTask is B
            // with A's context, so A leaves the loading view for B and only reports false.
            if (isCancelled()) {
                if (callback != null) {
                    callback.onLoadResult(false);
                }
            } else if (entry == null) {
                // Falls back to the generic failure text when no specific error was recorded.
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = context.getString(R.string.txt_load_fail);
                }

                ToastUtils.showToast(errorMessage);
                if (callback != null) {
                    callback.onLoadResult(false);
                }
            } else if (loaded) {
                if (callback != null) {
                    callback.onLoadResult(true);
                }
                // The callback gets true before the reader is started.
                openReader(context, book, chapter, closeOthers);
            } else {
                // A fetched entry without a title takes the chapter's name.
                if (TextUtils.isEmpty(entry.getChapterTitle())) {
                    entry.setChapterTitle(chapter == null ? "" : chapter.getName());
                }
                // No callback is made on this path.
                openPayScreen(context, entry);
            }
            // Cleared so the finished task holds no Activity reference.
            callback = null;
            context = null;
        }
    }

    /**
     * Called on the main thread from deliver. The invalid-book failure in startReader calls it on
     * the caller's thread.
     */
    public interface LoadCallback {
        void onLoadResult(boolean success);
    }
}

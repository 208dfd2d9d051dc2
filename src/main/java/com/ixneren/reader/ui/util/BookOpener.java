/*
 * Opens a chapter in the reader, and checks for or adds shelf books. It builds IxneRen shelf
 * entries from plain ids and passes the work to ChapterLoader and AutoBuyManager. The single
 * instance comes from a lazily created, double-checked singleton, and openChapter reports the load
 * outcome through ReadCallback.
 */
package com.ixneren.reader.ui.util;

import android.content.Context;

import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.entity.ChapterInfo;
import com.ixneren.readerapi.entity.Chapter;

/**
 * 打开书籍功能实现类
 */
public class BookOpener {
    /**
     * volatile, so a thread that sees a non-null value in the unlocked first check also sees a
     * fully built object.
     */
    private static volatile BookOpener instance;

    private BookOpener() {
    }

    public static BookOpener getInstance() {
        // Double check locking for instance
        if (instance == null) {
            synchronized (BookOpener.class) {
                if (instance == null) {
                    instance = new BookOpener();
                }
            }
        }

        return instance;
    }

    public interface ReadCallback {
        void onResult(boolean readResult);
    }

    /**
     * 打开章节
     *
     * @param context
     * @param readChapterInfo
     * @param callback
     */
    public void openChapter(Context context, final ChapterInfo readChapterInfo, final ReadCallback callback) {
        // A minimal IxneRen book, so ChapterLoader takes the background load path. The chapter
        // carries only its id and is resolved there against the volume list. readChapterInfo must
        // not be null.
        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
        book.setBookId(readChapterInfo.bookId);
        book.setName(readChapterInfo.bookName);
        book.setAuthorName(readChapterInfo.author);
        book.setAuthorId(readChapterInfo.authorId);
        book.setCover(readChapterInfo.coverUrl);

        Chapter chapter = new Chapter();
        chapter.setId(readChapterInfo.chapterId);

        // closeOtherReaders is false, so readers already open stay open. The wrapper forwards the
        // result only when a callback was given. ChapterLoader calls it for a failed, cancelled or
        // loaded result, but not when it opens the pay screen instead.
        ChapterLoader.getInstance().startReader(context, book, chapter, false,
                new ChapterLoader.LoadCallback() {
                    @Override
                    public void onLoadResult(boolean success) {
                        if (callback != null) {
                            callback.onResult(success);
                        }
                    }
                });
    }

    public void addToShelf(String bookId, String bookName, String authorName) {
        AutoBuyManager.getInstance().addBook(bookId, bookName, authorName);
    }


    /**
     * A fresh IxneRen entry that carries only the id is the probe, so the answer depends on how
     * AutoBuyManager compares it with the stored shelf entries.
     */
    public boolean isOnShelf(String bookId) {
        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
        book.setBookId(bookId);
        return AutoBuyManager.getInstance().containsBook(book);
    }
}

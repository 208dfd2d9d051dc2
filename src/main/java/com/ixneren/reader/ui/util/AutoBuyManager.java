/*
 * Keeps an in-memory copy of the shelf's books and groups in front of ORMLite DAOs. ensureLoaded
 * fills it once, and every change method then writes the database row and the list together under
 * this object's lock. Readers get groups and ungrouped books ordered by sort; new items get a sort
 * one below the smallest present, so they come first, and saveShelfOrder rewrites sorts as
 * positions. Change messages go through MessageCenter after the lock is released. The first load
 * of an empty shelf starts PresetShelfTask, which stores the server's preset books and then starts
 * a book sync.
 */
package com.ixneren.reader.ui.util;

import android.os.AsyncTask;
import android.os.Message;

import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.BookSummary;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.AccountApi;
import com.iwanvi.common.executor.TaskExecutor;
import com.iwanvi.common.network.ErrorMsgException;
import com.iwanvi.common.utils.MessageCenter;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The shelf store: the books and groups of the shelf, kept in the app's database (tables of
 * ShelfItemBook, ShelfGroup and BookInfoMesg) and in memory. The shelf shows the instances held
 * here, so a change made to them (new-chapter counts of a sync) shows on the next redraw.
 * Lists come in display order: by sort, smaller first.
 */
public class AutoBuyManager {

    /** Message: the shelf changed, reload it. */
    public static final int MSG_SHELF_CHANGED = 4217;
    /** Message: a book was added (obj is the book, arg1 0 shows the toast). */
    public static final int MSG_BOOK_ADDED = 4197;

    /**
     * The preference holds the time the preset was stored; 0, the default, means it never was.
     */
    private static final String PREF_PRESET_LOADED = "shelf_preset_loaded";

    private static AutoBuyManager instance;

    private final GlobalApp app;
    private final List<ShelfItemBook> books = new ArrayList<>();
    private final List<ShelfGroup> groups = new ArrayList<>();
    private boolean loaded;

    private AutoBuyManager(GlobalApp app) {
        this.app = app;
    }

    /** One store per application (and so per database). */
    public static synchronized AutoBuyManager getInstance() {
        // Rebuilt whenever GlobalApp.getInstance returns a different object from the one held, so
        // lists read for an earlier application instance are never reused.
        if (instance == null || instance.app != GlobalApp.getInstance()) {
            instance = new AutoBuyManager(GlobalApp.getInstance());
        }
        return instance;
    }

    private Dao<ShelfItemBook, String> bookDao() throws SQLException {
        return app.getDatabaseHelper().getDao(ShelfItemBook.class);
    }

    private Dao<ShelfGroup, Long> groupDao() throws SQLException {
        return app.getDatabaseHelper().getDao(ShelfGroup.class);
    }

    /**
     * Reads the store into memory. On the first start of the app the shelf is empty: the books
     * that the server gives a new reader are fetched in the background and stored, then the shelf
     * hears MSG_SHELF_CHANGED and the sync runs.
     */
    public synchronized void loadShelfItems() {
        ensureLoaded();
        // The preset is fetched only when the shelf is empty and the preference was never set. A
        // failed fetch leaves the preference unset, so the next load tries again; after success,
        // an emptied shelf is not refilled.
        if (books.isEmpty() && SyncPreferences.getInstance().getLong(PREF_PRESET_LOADED, 0L) == 0L) {
            TaskExecutor.getInstance().execute(new PresetShelfTask());
        }
    }

    /**
     * Reads the database once per instance; after that the lists are the source of truth and are
     * never read again. A database error is rethrown as IllegalStateException with loaded still
     * false, so the next call tries again.
     */
    private void ensureLoaded() {
        if (loaded) {
            return;
        }
        books.clear();
        groups.clear();
        try {
            // Groups are read first so that each book can be attached to its group as it is read;
            // a book whose group id matches no group stays ungrouped.
            groups.addAll(groupDao().queryBuilder().orderBy("sort", true).query());
            for (ShelfItemBook book : bookDao().queryBuilder().orderBy("sort", true).query()) {
                books.add(book);
                ShelfGroup group = findGroup(book.getGroupId());
                if (group != null) {
                    group.addData(book);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        loaded = true;
    }

    private ShelfGroup findGroup(long id) {
        // Id 0 means no group, so it never matches.
        if (id == 0) {
            return null;
        }
        for (ShelfGroup group : groups) {
            if (group.getId() == id) {
                return group;
            }
        }
        return null;
    }

    /** The shelf's items: the groups and the books outside groups, in display order. */
    public synchronized List<BookSummary> getShelfItems() {
        ensureLoaded();
        List<BookSummary> items = new ArrayList<>();
        for (ShelfGroup group : groups) {
            // Empty groups are left off the shelf. A book whose group id matches no stored group
            // is shown on its own, so no book disappears.
            if (!group.isEmptyGroup()) {
                items.add(group);
            }
        }
        for (ShelfItemBook book : books) {
            if (findGroup(book.getGroupId()) == null) {
                items.add(book);
            }
        }
        // Groups and books share one sort space. Collections.sort is stable, so on equal sorts
        // groups stay ahead of books; for example, a group at -1 and a book at 0 show the group
        // first.
        Collections.sort(items, new Comparator<BookSummary>() {
            @Override
            public int compare(BookSummary a, BookSummary b) {
                return a.getSort() < b.getSort() ? -1 : (a.getSort() == b.getSort() ? 0 : 1);
            }
        });
        return items;
    }

    /** Every book of the shelf, those in groups too. */
    public synchronized List<ShelfItemBook> getShelfBooks() {
        ensureLoaded();
        // A copy, so callers can iterate while the store changes; the book instances inside are
        // shared.
        return new ArrayList<>(books);
    }

    public synchronized boolean containsBook(ShelfItemBook book) {
        ensureLoaded();
        // Uses ShelfItemBook.equals; the same check finds duplicates in addBook and in the preset
        // task.
        return books.contains(book);
    }

    /**
     * Puts a server book first on the shelf; the shelf hears MSG_BOOK_ADDED. A book already on
     * the shelf stays where it is.
     */
    public void addBook(String bookId, String bookName, String authorName) {
        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
        book.setBookId(bookId);
        book.setName(bookName);
        book.setAuthorName(authorName);
        // Builds a Type_IxneRen book with these three fields; the false that marks a duplicate is
        // dropped.
        addBook(book);
    }

    /** Puts the book first on the shelf and tells the shelf; false when it was there already. */
    public boolean addBook(ShelfItemBook book) {
        // Only the check and the writes run under the lock; the message and the task report are
        // sent after it is released.
        synchronized (this) {
            ensureLoaded();
            if (books.contains(book)) {
                return false;
            }
            // For example, books with sorts 0 to 5 and a group at -1 give this book -2, which puts
            // it first.
            book.setSort(firstSort() - 1);
            book.setDate(System.currentTimeMillis());
            try {
                bookDao().createOrUpdate(book);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            // Inserted at index 0 so the list stays close to display order; getShelfItems sorts in
            // any case.
            books.add(0, book);
        }
        Message msg = Message.obtain();
        msg.what = MSG_BOOK_ADDED;
        msg.obj = book;
        MessageCenter.sendMessage(msg);
        // Adding a book to the shelf is a task (reported once per install).
        TaskWelfUtils.addBookshelfTask();
        return true;
    }

    /**
     * Starts from 0, so the result is never above 0: on an empty shelf the first new item gets -1.
     */
    private int firstSort() {
        int min = 0;
        for (ShelfItemBook book : books) {
            min = Math.min(min, book.getSort());
        }
        for (ShelfGroup group : groups) {
            min = Math.min(min, group.getSort());
        }
        return min;
    }

    /**
     * Drops the books from the store (and from their groups; an emptied group goes too). With
     * notify the shelf hears MSG_SHELF_CHANGED.
     */
    public void removeBooks(List<ShelfItemBook> list, boolean notify) {
        synchronized (this) {
            ensureLoaded();
            try {
                for (ShelfItemBook book : list) {
                    // The stored instance is found with equals, so a caller's copy removes the
                    // shared one; books not on the shelf are skipped.
                    int index = books.indexOf(book);
                    if (index < 0) {
                        continue;
                    }
                    ShelfItemBook stored = books.remove(index);
                    bookDao().deleteById(stored.getBookId());
                    ShelfGroup group = findGroup(stored.getGroupId());
                    if (group != null) {
                        // The stored instance is removed from its group, and a group left with no
                        // books is dropped from both the list and the database.
                        group.removeBook(stored);
                        deleteIfEmpty(group);
                    }
                }
            } catch (SQLException e) {
                // An error partway through keeps the removals already made, in memory and in the
                // database.
                throw new IllegalStateException(e);
            }
        }
        if (notify) {
            notifyShelfChanged();
        }
    }

    private void deleteIfEmpty(ShelfGroup group) throws SQLException {
        if (group.isEmptyGroup()) {
            groups.remove(group);
            groupDao().deleteById(group.getId());
        }
    }

    private void notifyShelfChanged() {
        Message msg = Message.obtain();
        msg.what = MSG_SHELF_CHANGED;
        MessageCenter.sendMessage(msg);
    }

    /** Stores the sync's results (new-chapter count, update time, monthly flag) of these books. */
    public synchronized void updateShelfBooks(List<ShelfItemBook> list, int syncMode) {
        // Writes each given instance as it is, without loading or touching the lists, so memory
        // and database agree only when these are the stored instances.
        try {
            for (ShelfItemBook book : list) {
                bookDao().update(book);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void addBookInfoMesg(BookInfoMesg mesg) {
        try {
            // Written straight to its own table; no in-memory copy is kept.
            app.getDatabaseHelper().getDao(BookInfoMesg.class).create(mesg);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores the order the shelf shows: each item's sort becomes its position. */
    public synchronized void saveShelfOrder(List<BookSummary> items) {
        // Each item's new sort is its index: for example, a group at position 0 and a book at
        // position 1 get sorts 0 and 1. Items of any other type are skipped, but their index is
        // still used.
        try {
            for (int i = 0; i < items.size(); i++) {
                BookSummary item = items.get(i);
                if (item instanceof ShelfItemBook) {
                    ((ShelfItemBook) item).setSort(i);
                    bookDao().update((ShelfItemBook) item);
                } else if (item instanceof ShelfGroup) {
                    ((ShelfGroup) item).setSort(i);
                    groupDao().update((ShelfGroup) item);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new, empty group (stored); it takes the first place until the order is saved. */
    public synchronized ShelfGroup createGroup() {
        ensureLoaded();
        ShelfGroup group = new ShelfGroup();
        // The name is a fixed prefix plus the group count plus one, so with two groups it ends in
        // 3; names can repeat after a group is deleted.
        group.setName("分组" + (groups.size() + 1));
        group.setSort(firstSort() - 1);
        group.setDate(System.currentTimeMillis());
        try {
            groupDao().create(group);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        // The new group is empty, so getShelfItems hides it until a book is moved in.
        groups.add(group);
        return group;
    }

    /**
     * Moves a book from one group (id 0: none) to another, stored. The caller has put the book in
     * the target's list already; the stored group it leaves drops it, and is deleted when empty.
     * With notify the shelf hears MSG_SHELF_CHANGED.
     */
    public void moveBookToGroup(ShelfItemBook book, ShelfGroup from, ShelfGroup to, boolean notify) {
        List<ShelfItemBook> list = new ArrayList<>(1);
        list.add(book);
        moveBooksToGroup(list, from, to, notify);
    }

    public void moveBooksToGroup(List<ShelfItemBook> list, ShelfGroup from, ShelfGroup to, boolean notify) {
        synchronized (this) {
            ensureLoaded();
            // The in-memory target; it is null for id 0 or an unknown id, and then only the books'
            // group ids change.
            ShelfGroup stored = findGroup(to.getId());
            try {
                for (ShelfItemBook item : list) {
                    // Maps a caller's copy to the stored instance, so the change reaches what the
                    // shelf shows.
                    ShelfItemBook book = storedBook(item);
                    book.setGroupId(to.getId());
                    bookDao().update(book);
                    if (stored != null) {
                        stored.addData(book);
                    }
                }
                ShelfGroup old = findGroup(from.getId());
                // Skipped when source and target are the same stored group, so moving within one
                // group removes nothing.
                if (old != null && old != stored) {
                    for (ShelfItemBook item : list) {
                        old.removeBook(item);
                    }
                    deleteIfEmpty(old);
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        if (notify) {
            notifyShelfChanged();
        }
    }

    /** Takes the book out of its group; it goes first on the shelf. An emptied group is deleted. */
    public synchronized void moveBookOutOfGroup(ShelfItemBook item, ShelfGroup group) {
        ensureLoaded();
        ShelfItemBook book = storedBook(item);
        try {
            book.setGroupId(0);
            // Leaving the group gives the book a sort below every item, so it shows first among
            // the ungrouped items.
            book.setSort(firstSort() - 1);
            bookDao().update(book);
            ShelfGroup stored = findGroup(group.getId());
            if (stored != null) {
                stored.removeBook(book);
                deleteIfEmpty(stored);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Falls back to the given instance when the book is not on the shelf, so a later write goes to
     * a row the lists do not hold.
     */
    private ShelfItemBook storedBook(ShelfItemBook book) {
        int index = books.indexOf(book);
        return index < 0 ? book : books.get(index);
    }

    /** Whether the book's auto-buy flag can be kept here: only for a book of the shelf. */
    public synchronized boolean isAutoBuyEnabled(ShelfItemBook book) {
        // containsBook also locks this; Java locks are reentrant, so the nested call does not
        // block.
        return containsBook(book);
    }

    public synchronized void saveAutoBuyFlag(ShelfItemBook book) {
        // Only the flag is copied onto the stored instance; the passed book's other fields are
        // ignored.
        ShelfItemBook stored = storedBook(book);
        stored.setAutoBuyNextFlag(book.getAutoBuyNextFlag());
        try {
            bookDao().update(stored);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fetches the new reader's books from the server and puts them on the shelf. */
    private class PresetShelfTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            List<ShelfItemBook> preset;
            try {
                // A server error ends the task with false: nothing is stored and the preference
                // stays unset.
                preset = AccountApi.fetchPresetShelf();
            } catch (ErrorMsgException e) {
                return false;
            }
            // Takes the store's lock so these writes cannot interleave with changes made from the
            // UI thread.
            synchronized (AutoBuyManager.this) {
                try {
                    for (int i = 0; i < preset.size(); i++) {
                        ShelfItemBook book = preset.get(i);
                        if (!books.contains(book)) {
                            // Preset books go after those already present, in the server's order,
                            // because the size grows with each add: on an empty shelf they get 0,
                            // 1, 2 and so on.
                            book.setSort(books.size());
                            book.setDate(System.currentTimeMillis());
                            bookDao().createOrUpdate(book);
                            books.add(book);
                        }
                    }
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
                // Set after all the books, so any successful fetch, even of zero books, marks the
                // preset as done.
                SyncPreferences.getInstance().putLong(PREF_PRESET_LOADED, System.currentTimeMillis());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // onPostExecute runs on the main thread, so the shelf message and the sync start come
            // from there.
            if (done) {
                notifyShelfChanged();
                // The new books' counts are asked for at once, whenever the last sync was.
                SyncPreferences.getInstance().setLastSyncTime(0);
                BookSyncManager.start(0);
            }
        }
    }
}

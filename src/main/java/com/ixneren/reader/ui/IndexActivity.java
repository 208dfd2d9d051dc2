/*
 * Runs the main screen: bottom tabs switch between four page fragments in one container, a drawer
 * holds the side menu, and the shelf page's buttons, selection, dragging and groups are handled
 * here. showPage is the single path for changing pages; it builds a page's fragment on first
 * showing, hides the others, rebinds the shelf buttons and decides whether the drawer can be
 * swiped open. Edit mode lives in shelfEditMode together with the selection in ShelfBookUtils, and
 * each change to either is followed by a shelf refresh and a new select-all label. The download
 * service stays bound for the activity's whole life.
 */
package com.ixneren.reader.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.iwanvi.common.activity.LoadingActivity;
import com.iwanvi.common.executor.TaskExecutor;
import com.iwanvi.common.network.ErrorMsgException;
import com.iwanvi.common.utils.ToastUtils;
import com.ixneren.reader.ui.dialog.AddNewBookDialog;
import com.ixneren.reader.ui.dialog.BookDetailDialog;
import com.ixneren.reader.ui.dialog.DeleteBookDialog;
import com.ixneren.reader.ui.dialog.DeleteNativeUnusedBookDialog;
import com.ixneren.reader.ui.dialog.ExitAppDialog;
import com.ixneren.reader.ui.fragment.BookshelfFragment;
import com.ixneren.reader.ui.fragment.BookshelfItemListener;
import com.ixneren.reader.ui.fragment.ClassifyFragment;
import com.ixneren.reader.ui.fragment.ShelfSlideMenuFragment;
import com.ixneren.reader.ui.fragment.WebFragment;
import com.ixneren.reader.ui.fragment.rank.RankFragment;
import com.ixneren.reader.ui.util.AutoBuyManager;
import com.ixneren.reader.ui.util.ChapterLoader;
import com.ixneren.reader.ui.util.DialogController;
import com.ixneren.reader.ui.util.DownloadServiceClient;
import com.ixneren.reader.ui.util.GiftDetailLauncher;
import com.ixneren.reader.ui.view.drag.BookshelfDragListener;
import com.ixneren.reader.ui.view.drag.BookshelfItemDragModel;
import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.readerapi.beans.BookSummary;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.content.BookContentHelper;
import com.ixneren.readerapi.network.AccountApi;
import com.ixneren.readerapi.network.UrlManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the shelf, the book-mall pages behind the bottom tabs, and the side menu.
 */
public class IndexActivity extends LoadingActivity implements View.OnClickListener,
        BookshelfItemListener, BookshelfDragListener {

    /**
     * Page numbers are indices into tabs and into the fragment tags, so their order must match the
     * tab array built in onCreate.
     */
    public static final int PAGE_SHELF = 0;
    public static final int PAGE_CLASSIFY = 1;
    public static final int PAGE_RANK = 2;
    public static final int PAGE_STORE = 3;
    /** The page to show (int), for intents that open this screen. */
    public static final String EXTRA_PAGE = "page";

    private DrawerLayout drawer;
    private View[] tabs;
    /**
     * Starts at -1 so the first showPage call, which is never for -1, always builds and shows its
     * page.
     */
    private int currentPage = -1;
    /**
     * True while the shelf is in edit mode with its edit bar shown; changed only through
     * setShelfEditMode.
     */
    private boolean shelfEditMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The download service runs while the main screen lives, so downloads asked for on any
        // screen (BatchPayDialog) reach it.
        DownloadServiceClient.getInstance().bindDownloadService(this);
        setContentView(R.layout.activity_index);
        drawer = (DrawerLayout) findViewById(R.id.index_drawer);
        // The array order must follow the PAGE_ constants, because onClick passes the index of the
        // tapped view straight to showPage.
        tabs = new View[]{findViewById(R.id.index_tab_shelf), findViewById(R.id.index_tab_classify),
                findViewById(R.id.index_tab_rank), findViewById(R.id.index_tab_store)};
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
        // Without the extra the shelf is shown first.
        showPage(getIntent().getIntExtra(EXTRA_PAGE, PAGE_SHELF));
        // The side menu lives in the drawer.
        if (getSupportFragmentManager().findFragmentById(R.id.index_slide_menu) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.index_slide_menu, new ShelfSlideMenuFragment()).commitNowAllowingStateLoss();
        }
        // The home screen's dialog queue: app update, medal, shelf ad.
        DialogController.getInstance().init(this);
        // A new user's registration gift, asked for once the account is synced.
        GiftDetailLauncher.watchRegistGift(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // bindShelfBar does nothing until the shelf page's views exist, so it can run on every
        // start; when they exist it sets the same listener again.
        bindShelfBar();
    }

    @Override
    protected void onDestroy() {
        // The dialog queue and the service binding taken in onCreate are released before the
        // activity itself is torn down.
        DialogController.getInstance().release();
        DownloadServiceClient.getInstance().unbindDownloadService(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without the extra leaves the current page alone, unlike onCreate, which falls
        // back to the shelf.
        if (intent.hasExtra(EXTRA_PAGE)) {
            showPage(intent.getIntExtra(EXTRA_PAGE, PAGE_SHELF));
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showPage(i);
            }
        }
    }

    public void showPage(int page) {
        // Tapping the tab already shown, or an intent for that page, does nothing.
        if (page == currentPage) {
            return;
        }
        currentPage = page;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == page);
        }
        // Each page is a fragment in index_content, made on its first showing and then kept.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // If page 2 is shown first, only its fragment is missing, so a RankFragment is added under
        // tag "index_page_2"; a later showPage(0) adds the shelf and hides the rank page, which
        // keeps its state.
        for (int i = 0; i < tabs.length; i++) {
            Fragment fragment = manager.findFragmentByTag(pageTag(i));
            if (i == page && fragment == null) {
                fragment = createPage(i);
                // createPage gives null for a number outside 0 to 3, and then no fragment is
                // added.
                if (fragment != null) {
                    transaction.add(R.id.index_content, fragment, pageTag(i));
                }
            } else if (i == page) {
                transaction.show(fragment);
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // Committed at once so the shelf's views and the shown fragment can be looked up on the
        // following lines.
        transaction.commitNowAllowingStateLoss();
        if (page == PAGE_SHELF) {
            bindShelfBar();
        }
        // The drawer lock follows the page just shown; any page other than a ClassifyFragment
        // unlocks it.
        Fragment shown = manager.findFragmentByTag(pageTag(page));
        // The categories page is at its first position on its first tab.
        setAtFirstPosition(!(shown instanceof ClassifyFragment) || ((ClassifyFragment) shown).isAtFirstTab());
    }

    private static String pageTag(int page) {
        return "index_page_" + page;
    }

    /**
     * The fragment of a page.
     */
    private Fragment createPage(int page) {
        switch (page) {
            case PAGE_SHELF:
                BookshelfFragment shelf = new BookshelfFragment();
                // The activity itself receives the shelf's taps, long presses and drags, as both
                // item listener and drag listener.
                shelf.setItemListeners(this, this);
                return shelf;
            case PAGE_CLASSIFY:
                return new ClassifyFragment();
            case PAGE_RANK:
                return new RankFragment();
            case PAGE_STORE:
                WebFragment store = new WebFragment();
                // The store page is a web page loaded from the store address that UrlManager
                // gives.
                store.loadUrl(UrlManager.getBookStoreUrl());
                return store;
            default:
                return null;
        }
    }

    /**
     * The side menu opens by a swipe from the left edge only while the shown page is at its first
     * position (the shelf, or the first tab of a tabbed page), so that swipes can move its tabs.
     */
    public void setAtFirstPosition(boolean atFirst) {
        // Locked closed, the drawer can still be opened from code through openSlideMenu.
        drawer.setDrawerLockMode(atFirst ? DrawerLayout.LOCK_MODE_UNLOCKED
                : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void openSlideMenu() {
        drawer.openDrawer(GravityCompat.START);
    }

    private BookshelfFragment getShelf() {
        // Null until the shelf page has been shown once, since its fragment is made on first
        // showing.
        return (BookshelfFragment) getSupportFragmentManager().findFragmentByTag(pageTag(PAGE_SHELF));
    }

    /**
     * The shelf's own buttons: add a book, and the edit bar's select all, details, delete, done.
     * The shelf's view is there once the activity has started.
     */
    private void bindShelfBar() {
        // The add button belongs to the shelf page's views; while those do not exist there is
        // nothing to bind.
        if (findViewById(R.id.shelf_add_book) == null) {
            return;
        }
        int[] ids = {R.id.shelf_add_book, R.id.shelf_edit_select_all, R.id.shelf_edit_detail,
                R.id.shelf_edit_delete, R.id.shelf_edit_done};
        for (int id : ids) {
            findViewById(id).setOnClickListener(shelfBarListener);
        }
    }

    private final View.OnClickListener shelfBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final BookshelfFragment shelf = getShelf();
            // The selection is read anew on every click, and the delete confirmation acts on the
            // list taken here.
            final List<ShelfItemBook> selected = ShelfBookUtils.getSelected(AutoBuyManager.getInstance().getShelfBooks());
            switch (v.getId()) {
                case R.id.shelf_add_book:
                    AddNewBookDialog.newInstance(new AddNewBookDialog.OnStoreClickListener() {
                        @Override
                        public void onStoreClick() {
                            // In the add-book dialog, the store choice switches to the store tab.
                            showPage(PAGE_STORE);
                        }
                    }).show(IndexActivity.this);
                    break;
                case R.id.shelf_edit_select_all:
                    // The button toggles: with every book selected it clears the selection,
                    // otherwise it selects all, and then its label is reset to match.
                    if (shelf.isAllSelected()) {
                        shelf.deselectAll();
                    } else {
                        shelf.selectAll();
                    }
                    updateSelectAllText();
                    break;
                case R.id.shelf_edit_detail:
                    if (selected.isEmpty()) {
                        ToastUtils.showToast(getString(R.string.shelf_select_first));
                    } else {
                        BookDetailDialog.newInstance(selected).show(IndexActivity.this);
                    }
                    break;
                case R.id.shelf_edit_delete:
                    if (selected.isEmpty()) {
                        ToastUtils.showToast(getString(R.string.shelf_select_first));
                    } else {
                        DeleteBookDialog.newInstance(new DeleteBookDialog.DeleteConfirmListener() {
                            @Override
                            public void onDeleteConfirmed(boolean deleteCache) {
                                // The cache choice made in the dialog decides whether the kept
                                // texts are deleted too.
                                deleteBooks(selected, deleteCache);
                            }
                        }).show(IndexActivity.this);
                    }
                    break;
                case R.id.shelf_edit_done:
                    setShelfEditMode(false);
                    break;
                default:
                    break;
            }
        }
    };

    /** Drops the books from the shelf (the shelf reloads), with deleteCache also their kept texts. */
    private void deleteBooks(List<ShelfItemBook> books, boolean deleteCache) {
        AutoBuyManager.getInstance().removeBooks(books, true);
        if (deleteCache) {
            for (ShelfItemBook book : books) {
                File[] files = BookContentHelper.getBookDir(book.getBookId()).listFiles();
                // listFiles gives null when the book has no folder, and the loop condition then
                // skips it; only files directly inside the folder are deleted.
                for (int i = 0; files != null && i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
        // Leaving edit mode also clears the selection, which still holds the deleted books.
        setShelfEditMode(false);
    }

    /**
     * The label names what the next tap does: deselect all when every book is selected, otherwise
     * select all.
     */
    private void updateSelectAllText() {
        ((TextView) findViewById(R.id.shelf_edit_select_all)).setText(getShelf().isAllSelected()
                ? R.string.shelf_deselect_all : R.string.shelf_select_all);
    }

    /** Enters or leaves the shelf's edit mode, with no book selected. */
    private void setShelfEditMode(boolean edit) {
        shelfEditMode = edit;
        // The selection is cleared before the shelf redraws, so entering or leaving edit mode
        // always starts with nothing selected.
        ShelfBookUtils.clear();
        getShelf().setEditMode(edit);
        findViewById(R.id.shelf_edit_bar).setVisibility(edit ? View.VISIBLE : View.GONE);
        updateSelectAllText();
    }

    /** A long press enters edit mode, selects the book and starts dragging the item. */
    @Override
    public void onItemLongPress(BookSummary itemData) {
        if (!shelfEditMode) {
            // Edit mode is entered first because setShelfEditMode clears the selection; a book
            // selected before it would be lost.
            setShelfEditMode(true);
        }
        if (itemData instanceof ShelfItemBook) {
            ShelfBookUtils.select((ShelfItemBook) itemData);
            getShelf().refreshAdapter();
            updateSelectAllText();
        }
        // Dragging starts on every long press, in edit mode or not, and for groups as well as
        // books.
        getShelf().getGridView().startDrag(itemData);
    }

    /** A tap opens a book (in edit mode: selects it or not) or shows a group's books. */
    @Override
    public void onItemClick(BookSummary itemData, BookshelfItemView target) {
        if (itemData instanceof ShelfGroup) {
            showGroup((ShelfGroup) itemData);
            return;
        }
        // Shelf items are expected to be groups or ShelfItemBook; the cast relies on it.
        ShelfItemBook book = (ShelfItemBook) itemData;
        if (!shelfEditMode) {
            openBook(book);
            return;
        }
        if (ShelfBookUtils.isSelected(book)) {
            ShelfBookUtils.deselect(book);
        } else {
            ShelfBookUtils.select(book);
        }
        getShelf().refreshAdapter();
        updateSelectAllText();
    }

    /** A group's books: a tap opens one, or in edit mode takes it out of the group. */
    private void showGroup(final ShelfGroup group) {
        // The copy fixes the order the dialog lists, so the tapped index keeps pointing to the
        // same book even if the group changes meanwhile.
        final List<ShelfItemBook> books = new ArrayList<>(group.getBooks());
        String[] names = new String[books.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = books.get(i).getName();
        }
        // In edit mode the title explains that a tap moves the book out, instead of showing the
        // group's name.
        new AlertDialog.Builder(this)
                .setTitle(shelfEditMode ? getString(R.string.shelf_move_out_group) : group.getName())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (shelfEditMode) {
                            getShelf().removeItemFromGroup(group, books.get(which));
                            getShelf().endDrag(true);
                        } else {
                            openBook(books.get(which));
                        }
                    }
                }).show();
    }

    /** While dragging: over the edge of another cell the item moves to that cell's place. */
    @Override
    public void onDragMove(BookSummary item, int x, int y) {
        BookshelfItemDragModel model = getShelf().moveItemTo(item, x, y);
        // A negative target position means the item is over no cell, and a merge target is left
        // for the drop, so only hovering at a cell's edge reorders.
        if (model != null && model.targetPosition >= 0 && !model.merge) {
            getShelf().swapItems(model.fromPosition, model.targetPosition);
        }
    }

    /** Dropped on the middle of another cell the book joins it in a group; the order is saved. */
    @Override
    public void onDragEnd(BookSummary item, int x, int y) {
        // The target is measured again at the release point, since whether a merge happens depends
        // on where the item is dropped.
        BookshelfItemDragModel model = getShelf().moveItemTo(item, x, y);
        if (model != null && model.merge && model.targetItem != null) {
            getShelf().mergeItems(item, model.targetItem);
        }
        // endDrag runs on every drop, with or without a merge.
        getShelf().endDrag(true);
    }

    /**
     * Back closes the side menu, then leaves the shelf's edit mode; else the exit dialog shows,
     * with the server's exit promotion when it can be had.
     */
    @Override
    public void onBackPressed() {
        // Each of the first two cases uses up the press, so leaving the app takes a further back
        // press.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        if (shelfEditMode) {
            setShelfEditMode(false);
            return;
        }
        // The exit promotion is fetched off the main thread; the dialog appears only once the
        // request has finished or failed.
        TaskExecutor.getInstance().execute(new AsyncTask<Void, Void, ExitAlertItem>() {
            @Override
            protected ExitAlertItem doInBackground(Void... voids) {
                try {
                    return AccountApi.fetchExitAlert();
                } catch (ErrorMsgException e) {
                    // A failed request gives null, and the dialog is still shown, built from null.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ExitAlertItem item) {
                ExitAppDialog dialog = ExitAppDialog.newInstance(item);
                // The gift-pack promotion's button: the registration gift, as the gift-centre row.
                dialog.setListener(new ExitAppDialog.OnExitActionListener() {
                    @Override
                    public void onConfirm() {
                        GiftDetailLauncher.checkRegistGift(IndexActivity.this);
                    }
                });
                dialog.show(IndexActivity.this);
            }
        });
    }

    /**
     * Opens a shelf book to read, where the reader left it (else at its first chapter). A local
     * book whose file is gone is offered for deletion instead.
     */
    public void openBook(ShelfItemBook book) {
        // Only TXT books are checked for their content; other types always go straight to the
        // reader.
        if (book.getBookType() == IBookbase.BookType.Type_Txt && !BookContentHelper.exists(book.getBookId())) {
            DeleteNativeUnusedBookDialog.newInstance(book).show(this);
            return;
        }
        // The two null arguments are passed as they are; where reading starts is left to
        // ChapterLoader.
        ChapterLoader.getInstance().startReader(this, book, null, null);
    }

    /**
     * The side menu has news: a red dot beside the shelf tab, from whose page the menu opens.
     */
    public void showSlideMenuRedDot() {
        ((TextView) tabs[PAGE_SHELF]).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tasks_red_dot, 0);
    }

    /**
     * Clears all four compound drawables of the shelf tab, not only the dot; the cast requires
     * that tab to be a TextView.
     */
    public void hideSlideMenuRedDot() {
        ((TextView) tabs[PAGE_SHELF]).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
}

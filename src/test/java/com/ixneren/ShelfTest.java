/*
 * Drives the bookshelf on the main screen: showing, tapping, editing, deleting, dragging into
 * groups, adding books, details and share, the exit dialog, and syncing with the server. start()
 * opens the index screen and waits until the first sync has put a badge on 九天剑帝. After that, the
 * helpers reach the shelf only through the grid's visible children, found by book or group name.
 * Gestures are sent as raw MotionEvents to the grid or the pull view, and the long-press listener
 * is called directly instead of waiting for its timeout. Results are checked on the views, on
 * AutoBuyManager's item list and, for persistence, on its ORMLite DAOs.
 */
package com.ixneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.google.gson.JsonObject;
import com.ixneren.reader.ui.ImportLocalBookActivity;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.WifiTranslateBookActivity;
import com.ixneren.reader.ui.dialog.GiftReceiveDialog;
import com.ixneren.reader.ui.fragment.BookshelfFragment;
import com.ixneren.reader.ui.util.AutoBuyManager;
import com.ixneren.reader.ui.util.BookSyncManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.SyncPreferences;
import com.ixneren.reader.ui.view.drag.BookshelfGridView;
import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.reader.ui.widget.BookUpdateService;
import com.ixneren.readerapi.beans.BookSummary;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The shelf on the main screen and the rules of its store and sync. */
public class ShelfTest extends AppTest {

    private IndexActivity activity;

    /** The main screen with the new reader's three books on the shelf and their first sync done. */
    private void start() {
        activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The badge is the sign that the first sync is done; the cell alone appears before the
        // sync has counted new chapters.
        waitFor(() -> cell("九天剑帝") != null && badge(cell("九天剑帝")) != null);
    }

    private BookshelfFragment shelf() {
        // The shelf is the index screen's first page, found by the tag index_page_0.
        return (BookshelfFragment) activity.getSupportFragmentManager().findFragmentByTag("index_page_0");
    }

    private BookshelfGridView grid() {
        return shelf().getGridView();
    }

    private BookshelfItemView cell(String name) {
        // Only laid-out children are searched, so a book that is off screen, or not yet bound,
        // gives null.
        for (int i = 0; i < grid().getChildCount(); i++) {
            View child = grid().getChildAt(i);
            if (child instanceof BookshelfItemView && name.equals(((BookshelfItemView) child).getItem().getName())) {
                return (BookshelfItemView) child;
            }
        }
        return null;
    }

    private static String badge(View cell) {
        TextView badge = (TextView) cell.findViewById(R.id.shelf_item_badge);
        // A hidden badge counts as no badge; callers use null to mean no new chapters are shown.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    private int position(View cell) {
        return grid().getPositionForView(cell);
    }

    private void tap(String name) {
        BookshelfItemView cell = cell(name);
        // The click goes through the grid's item listener with the cell's adapter position and ID,
        // the same path a real tap takes.
        grid().performItemClick(cell, position(cell), grid().getItemIdAtPosition(position(cell)));
        waitFor(() -> true);
    }

    private void longPress(String name) {
        BookshelfItemView cell = cell(name);
        grid().getOnItemLongClickListener().onItemLongClick(grid(), cell, position(cell), 0);
        waitFor(() -> true);
    }

    private void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are in the receiver's own space, and metaState is 0. The event comes from a
        // pool, so it is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
        waitFor(() -> true);
    }

    /** A finger down in the middle of the named cell, held until the long press; returns the point. */
    private float[] hold(String name) {
        BookshelfItemView cell = cell(name);
        // A cell's left and top are relative to the grid, so the middle of the cell is a point in
        // the grid's own coordinates, which is what touch sends to the grid.
        float[] point = {cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f};
        touch(grid(), MotionEvent.ACTION_DOWN, point[0], point[1]);
        // The DOWN comes first so that the grid has a touch in progress when the long-press starts
        // a drag.
        longPress(name);
        return point;
    }

    /** Drags the named item to a point of another cell (fx, fy: fractions of its size). */
    private void drag(String name, String onto, float fx, float fy) {
        hold(name);
        View target = cell(onto);
        // fx and fy pick a point inside the target cell: 0.5, 0.5 is its middle, and 0.95, 0.5 is
        // near its right edge.
        float x = target.getLeft() + target.getWidth() * fx;
        float y = target.getTop() + target.getHeight() * fy;
        touch(grid(), MotionEvent.ACTION_MOVE, x, y);
        touch(grid(), MotionEvent.ACTION_UP, x, y);
    }

    private List<BookSummary> items() {
        // The store's top-level order: books not in a group, and groups, each counted once.
        return AutoBuyManager.getInstance().getShelfItems();
    }

    private <T extends Fragment> T dialog(Class<T> type) {
        // Dialogs are looked up by their simple class name, so this only works for dialogs shown
        // with that tag.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(type.getSimpleName()) != null);
        return type.cast(activity.getFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    private void press(int id) {
        activity.findViewById(id).performClick();
        waitFor(() -> true);
    }

    private static void click(Fragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** The new reader's books come from the server into the store and show; a tap reads. */
    @Test
    public void shelfShowsTheStoreAndOpensABook() {
        start();
        assertNotNull(cell("都市至尊医仙"));
        assertNotNull(cell("大唐风华录"));
        // Three top-level items means none of the starting books is in a group.
        assertEquals(3, items().size());
        tap("九天剑帝");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
    }

    /** Pull-to-refresh asks for new chapters, the count and the toast show; the update service posts its notice. */
    @Test
    public void refreshShowsNewChapters() throws Exception {
        start();
        // The counts add up over the syncs of the run, so they are compared with what shows first.
        int count = Integer.parseInt(badge(cell("九天剑帝")).replace("更新", ""));
        String other = badge(cell("都市至尊医仙"));
        assertNotNull(other);
        Intent service;
        // Other services may have been started first, so the queue is drained until the update
        // service's intent turns up.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!BookUpdateService.class.getName().equals(service.getComponent().getClassName()));

        // The server gets a new chapter of 九天剑帝.
        JsonObject book = server.list("books").get(0).getAsJsonObject();
        // books[0] is m1, the ID of 九天剑帝, so the new chapter belongs to that book.
        assertEquals("m1", book.get("bookId").getAsString());
        JsonObject chapter = new JsonObject();
        chapter.addProperty("id", "m1_5");
        chapter.addProperty("n", "第五章 新章");
        chapter.addProperty("price", 0);
        chapter.addProperty("time", "2024-06-01 08:00:00");
        book.getAsJsonArray("volumes").get(0).getAsJsonObject().getAsJsonArray("chapters").add(chapter);

        // The service is run with the intent the app sent, so the service gets the same extras the
        // app gave it.
        Robolectric.buildService(BookUpdateService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        // One new chapter gives "等1章" in the notice.
        assertEquals("《九天剑帝》等1章更新",
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());

        // A second timed run starts while the first waits for the server (as when the new reader's
        // books come in): it waits for the first and sends the update times that the first saved.
        // The pull's run follows the second on its thread.
        synchronized (server) {
            // The last sync time is cleared before each start so that start(0) runs a sync instead
            // of skipping it; the first run saves a non-zero time, which is what the next wait
            // looks for.
            SyncPreferences.getInstance().setLastSyncTime(0);
            BookSyncManager.start(0);
            waitFor(() -> SyncPreferences.getInstance().getLastSyncTime() != 0);
            SyncPreferences.getInstance().setLastSyncTime(0);
            BookSyncManager.start(0);
            // Gives the second run time to queue behind the first before the pull starts a third.
            Thread.sleep(500);
            View pull = activity.findViewById(R.id.bookshelf_pull_gridview);
            // A drag of 400 pixels down from near the top of the pull view is what triggers the
            // refresh.
            touch(pull, MotionEvent.ACTION_DOWN, 100, 20);
            touch(pull, MotionEvent.ACTION_MOVE, 100, 120);
            touch(pull, MotionEvent.ACTION_MOVE, 100, 420);
            touch(pull, MotionEvent.ACTION_UP, 100, 420);
        }
        waitFor(() -> "更新完成".equals(ShadowToast.getTextOfLatestToast()));
        // Across the three syncs, 九天剑帝 is counted once more (count + 1), and the other book's
        // badge stays the same, so repeated syncs do not count a chapter twice.
        assertEquals(count + 1 + "更新", badge(cell("九天剑帝")));
        assertEquals(other, badge(cell("都市至尊医仙")));
    }

    /** Long-press enters edit mode (a press released in place moves nothing); select all, deselect, select; DeleteBookDialog drops the books. */
    @Test
    public void editModeSelectsAndDeletes() {
        start();
        // A book put first: once edit mode hides the header, 大唐风华录 lies under the finger.
        AutoBuyManager.getInstance().addBook("m9", "新书", "作者");
        waitFor(() -> cell("新书") != null);
        List<BookSummary> order = items();
        float[] point = hold("新书");
        // Releasing at the same point must not drop 新书 on the cell that is now under the finger;
        // the item order has to stay unchanged.
        touch(grid(), MotionEvent.ACTION_UP, point[0], point[1]);
        assertEquals(order, items());
        longPress("九天剑帝");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shelf_edit_bar).getVisibility());
        // The long-press that enters edit mode also selects the book that was pressed.
        assertTrue(cell("九天剑帝").findViewById(R.id.shelf_item_check).isSelected());
        TextView selectAll = (TextView) activity.findViewById(R.id.shelf_edit_select_all);
        press(R.id.shelf_edit_select_all);
        assertTrue(shelf().isAllSelected());
        // Once all are selected, the button's label switches to "全不选", and a second press clears
        // every selection.
        assertEquals("全不选", selectAll.getText().toString());
        press(R.id.shelf_edit_select_all);
        assertFalse(cell("九天剑帝").findViewById(R.id.shelf_item_check).isSelected());
        // In edit mode a tap toggles selection instead of opening the book.
        tap("九天剑帝");
        tap("大唐风华录");

        press(R.id.shelf_edit_delete);
        click(dialog(com.ixneren.reader.ui.dialog.DeleteBookDialog.class), R.id.rv3_ok);
        waitFor(() -> cell("九天剑帝") == null);
        assertNull(cell("大唐风华录"));
        assertNotNull(cell("都市至尊医仙"));
        // The shelf had four books (three plus 新书); two are deleted, which leaves two. Leaving
        // edit mode hides the edit bar.
        assertEquals(2, AutoBuyManager.getInstance().getShelfBooks().size());
        assertEquals(View.GONE, activity.findViewById(R.id.shelf_edit_bar).getVisibility());
    }

    /** A drop on a book makes a group, on a group joins it; one comes out; a drop on an edge moves (saved). */
    @Test
    public void dragGroupsAndReorders() {
        start();
        drag("九天剑帝", "都市至尊医仙", 0.5f, 0.5f);
        // Dropping one book on another replaces both with a new group at the target's place, which
        // cuts the top-level count from 3 to 2.
        waitFor(() -> items().size() == 2);
        ShelfGroup group = (ShelfGroup) items().get(0);
        assertEquals(2, group.getBooks().size());

        drag("大唐风华录", group.getName(), 0.5f, 0.5f);
        // A drop on a group adds the book to that group instead of making a new one.
        waitFor(() -> items().size() == 1);
        assertEquals(3, group.getBooks().size());

        tap(group.getName());
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // Tapping a group opens a list of its books; choosing item 0 takes that book out and puts
        // it first on the shelf.
        shadowOf(list).clickOnItem(0);
        waitFor(() -> items().size() == 2);
        assertEquals(2, group.getBooks().size());
        BookSummary out = items().get(0);
        assertTrue(out instanceof ShelfItemBook);

        // Dropped on the right edge of the group, the book moves to the group's place.
        drag(out.getName(), group.getName(), 0.95f, 0.5f);
        // A drop near a cell's edge reorders instead of grouping: the book takes the group's
        // place, and the group moves up to index 0.
        waitFor(() -> items().get(0) == group);
        assertEquals(out, items().get(1));
    }

    /** The add-book menu goes to the book store, imports a local TXT file, receives one over Wi-Fi. */
    @Test
    public void addBookMenu() throws Exception {
        start();
        press(R.id.shelf_add_book);
        click(dialog(com.ixneren.reader.ui.dialog.AddNewBookDialog.class), R.id.rv3_txt_goto_book_store);
        // The store option switches the index screen to its store page; the test then goes back to
        // the shelf for the next step.
        assertEquals(IndexActivity.PAGE_STORE, activity.getCurrentPage());
        activity.showPage(IndexActivity.PAGE_SHELF);

        // The file goes into the root of external storage; the shelf names the book after the
        // file, minus .txt.
        File txt = new File(Environment.getExternalStorageDirectory(), "本地小说.txt");
        try (OutputStream out = new FileOutputStream(txt)) {
            out.write("第一章\n正文".getBytes(StandardCharsets.UTF_8));
        }
        press(R.id.shelf_add_book);
        click(dialog(com.ixneren.reader.ui.dialog.AddNewBookDialog.class), R.id.rv3_txt_import_local_book);
        Intent importIntent = shadowOf(activity).getNextStartedActivity();
        ImportLocalBookActivity importer = Robolectric.buildActivity(ImportLocalBookActivity.class, importIntent).setup().get();
        ListView files = (ListView) importer.findViewById(R.id.import_book_list);
        // Item 0 is the only TXT file there, so the click imports 本地小说.
        files.performItemClick(null, 0, 0);
        waitFor(() -> cell("本地小说") != null);
        assertEquals("《本地小说》已加入书架", ShadowToast.getTextOfLatestToast());

        press(R.id.shelf_add_book);
        click(dialog(com.ixneren.reader.ui.dialog.AddNewBookDialog.class), R.id.rv3_txt_wifi);
        Intent wifiIntent = shadowOf(activity).getNextStartedActivity();
        WifiTranslateBookActivity wifi = Robolectric.buildActivity(WifiTranslateBookActivity.class, wifiIntent).setup().get();
        // The port is read from the address the screen shows, because the Wi-Fi server picks it at
        // runtime.
        Matcher port = Pattern.compile(":(\\d+)/").matcher(((TextView) wifi.findViewById(R.id.wifi_address)).getText());
        assertTrue(port.find());
        // With setDoOutput set, HttpURLConnection sends a POST. The file name in the query becomes
        // the book name, with .txt dropped.
        HttpURLConnection upload = (HttpURLConnection) new URL("http://127.0.0.1:" + port.group(1)
                + "/upload?name=wifi.txt").openConnection();
        upload.setDoOutput(true);
        upload.getOutputStream().write("正文".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, upload.getResponseCode());
        waitFor(() -> cell("wifi") != null);
        wifi.finish();

        // A local book whose file is gone: the tap offers to delete it.
        assertTrue(txt.delete());
        tap("本地小说");
        click(dialog(com.ixneren.reader.ui.dialog.DeleteNativeUnusedBookDialog.class), R.id.rv3_ok);
        waitFor(() -> cell("本地小说") == null);
        assertNotNull(cell("wifi"));
    }

    /** BookDetailDialog pages through the selected books; its share goes through ShareDialog and the share service. */
    @Test
    public void detailsAndShare() throws Exception {
        start();
        longPress("九天剑帝");
        // Select all makes the details cover the three books, so the counter reads 1/3 and follows
        // the pager.
        press(R.id.shelf_edit_select_all);
        press(R.id.shelf_edit_detail);
        Fragment detail = dialog(com.ixneren.reader.ui.dialog.BookDetailDialog.class);
        TextView count = (TextView) detail.getView().findViewById(R.id.book_detail_count_tv);
        assertEquals("1/3", count.getText().toString());
        ViewPager pager = (ViewPager) detail.getView().findViewById(R.id.book_detail_viewpager);
        pager.setCurrentItem(1);
        waitFor(() -> true);
        assertEquals("2/3", count.getText().toString());

        // The share button is taken from the pager's first child, which the share flow then uses.
        View share = pager.getChildAt(0).findViewById(R.id.book_detail_share);
        share.performClick();
        waitFor(() -> true);
        // With no WeChat package installed, the WeChat share is reported as cancelled.
        click(dialog(com.ixneren.reader.ui.dialog.ShareDialog.class), R.id.txt_big_share_wchat);
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());

        // Installing a package under WeChat's name lets the next share to the moments circle
        // report success.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        share.performClick();
        waitFor(() -> true);
        click(dialog(com.ixneren.reader.ui.dialog.ShareDialog.class), R.id.txt_big_share_circle);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** Back opens the exit dialog with the server's promotion; the gift pack's button shows the registration gift; the left button leaves. */
    @Test
    public void backShowsExitPromotion() {
        start();
        // The registration gift dialog opened by start() has to be closed first, so the later
        // dialog lookup finds a new one.
        dialog(GiftReceiveDialog.class).dismiss();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("GiftReceiveDialog") == null);
        JsonObject alert = server.data().getAsJsonObject("exitAlert");
        // The server's exitAlert is changed in place, so the next back press reads the new type:
        // with 3, the right button shows the gift pack.
        alert.addProperty("type", "3");
        activity.onBackPressed();
        click(dialog(com.ixneren.reader.ui.dialog.ExitAppDialog.class), R.id.dlg_exit_app_right_btn);
        assertNotNull(dialog(GiftReceiveDialog.class));
        // With type 2, the dialog shows the recharge promotion and a "去充值" button; the left button
        // leaves the app in either case.
        alert.addProperty("type", "2");

        activity.onBackPressed();
        Fragment exit = dialog(com.ixneren.reader.ui.dialog.ExitAppDialog.class);
        assertEquals("今日充值任意金额，额外赠送20%铜币",
                ((TextView) exit.getView().findViewById(R.id.dlg_exit_app_content_view)).getText().toString());
        assertEquals("去充值", ((TextView) exit.getView().findViewById(R.id.dlg_exit_app_right_btn)).getText().toString());
        click(exit, R.id.dlg_exit_app_left_btn);
        assertTrue(activity.isFinishing());
    }

    /** The store and the sync: nothing new adds nothing, the order and groups are kept, deleted books are gone. */
    @Test
    public void storeAndSyncRules() throws Exception {
        start();
        AutoBuyManager store = AutoBuyManager.getInstance();
        ShelfItemBook m1 = store.getShelfBooks().get(0);
        assertEquals("m1", m1.getBookId());
        // A sync with nothing new adds nothing to the count.
        SyncPreferences.getInstance().setLastSyncTime(0);
        View pull = activity.findViewById(R.id.bookshelf_pull_gridview);
        touch(pull, MotionEvent.ACTION_DOWN, 100, 20);
        touch(pull, MotionEvent.ACTION_MOVE, 100, 420);
        touch(pull, MotionEvent.ACTION_UP, 100, 420);
        waitFor(() -> "更新完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, m1.getNewChapterCount());

        com.j256.ormlite.dao.Dao<ShelfItemBook, String> books =
                GlobalApp.getInstance().getDatabaseHelper().getDao(ShelfItemBook.class);
        // The count is also kept in the database row of m1, not only in memory.
        assertEquals(2, books.queryForId("m1").getNewChapterCount());
        ShelfGroup group = store.createGroup();
        group.addData(m1);
        // The book is moved out of an empty ShelfGroup into the new group; the saved row then
        // carries the group's ID.
        store.moveBookToGroup(m1, new ShelfGroup(), group, false);
        List<BookSummary> order = store.getShelfItems();
        java.util.Collections.reverse(order);
        // A reversed top-level order is saved, and getShelfItems must give it back unchanged.
        store.saveShelfOrder(order);
        assertEquals(group.getId(), books.queryForId("m1").getGroupId());
        assertEquals(order, store.getShelfItems());

        // Removing the only book of a group also drops the now-empty group, both from the shelf
        // and from its table.
        store.removeBooks(java.util.Collections.singletonList(m1), true);
        assertNull(books.queryForId("m1"));
        assertFalse(store.getShelfItems().contains(group));
        assertEquals(0, GlobalApp.getInstance().getDatabaseHelper().getDao(ShelfGroup.class).countOf());
    }
}

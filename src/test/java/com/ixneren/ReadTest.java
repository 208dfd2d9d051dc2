/*
 * Drives the reader from the shelf, from BookOpener and from the reader's own menus against the
 * shared test server, whose user record start resets for each test. Helpers find a shelf cell by
 * book name, tap it as the grid would, and build ReadActivity from the intent the previous screen
 * started, so a test follows the screens a user passes through. Some tests hold the server
 * object's lock to keep a request pending while the app does something else, then call idleTasks
 * so the background work finishes. The download test binds the download service by hand and then
 * cuts the network by pointing the server URL at a port where nothing listens.
 */
package com.ixneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixneren.content.ChapterDownloadManager;
import com.ixneren.content.aidl.DownloadState;
import com.ixneren.reader.ui.DialogPayActivity;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.fragment.BookshelfFragment;
import com.ixneren.reader.ui.util.BookOpener;
import com.ixneren.reader.ui.util.DownloadServiceClient;
import com.ixneren.reader.ui.util.ReaderPrefs;
import com.ixneren.reader.ui.view.drag.BookshelfGridView;
import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.beans.entity.ChapterInfo;
import com.iwanvi.common.network.CommUrlManager;
import com.iwanvi.common.utils.PrefsHelper;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

/** Reading: opening a chapter, the reader's menu windows, downloads. */
public class ReadTest extends AppTest {

    /**
     * The main screen with the reader's books on the shelf. The server is shared by all tests: the
     * user is set back to m1_3 bought (m1_4 not) and auto-buy off.
     */
    private IndexActivity start() {
        // Waits until the shelf shows the book and the server knows the user. It then resets the
        // purchase and auto-buy state that earlier tests change.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        waitFor(() -> cell(index, "九天剑帝") != null && user() != null);
        // add replaces any existing "bought" member, so only m1_3 counts as bought. Removing
        // "autoBuy" leaves auto-buy off for every book.
        user().add("bought", JsonParser.parseString("{\"m1\":[\"m1_3\"]}"));
        user().remove("autoBuy");
        return index;
    }

    private JsonObject user() {
        // Tests change the returned object directly, and the server's later answers reflect those
        // changes.
        return server.findUser(String.valueOf(AccountManager.getInstance().getUid()));
    }

    private static BookshelfItemView cell(IndexActivity index, String name) {
        // The shelf is the main screen's first page, found by tag. A missing shelf or grid yields
        // null, so start's wait can poll before the shelf exists.
        BookshelfFragment shelf = (BookshelfFragment) index.getSupportFragmentManager().findFragmentByTag("index_page_0");
        BookshelfGridView grid = shelf == null ? null : shelf.getGridView();
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child instanceof BookshelfItemView && name.equals(((BookshelfItemView) child).getItem().getName())) {
                return (BookshelfItemView) child;
            }
        }
        return null;
    }

    /** Taps a book on the shelf. */
    private static void tap(IndexActivity index, String name) {
        BookshelfItemView cell = cell(index, name);
        BookshelfGridView grid = (BookshelfGridView) cell.getParent();
        int position = grid.getPositionForView(cell);
        // Uses the grid's own position and id so the item listener receives what a real tap
        // passes. If the book is not on the shelf, cell is null and the test fails here.
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
    }

    /** Opens a chapter of m1 as the pay screen does. */
    private static void open(Activity from, String chapterId) {
        // A null chapter id means the chapter where the reader left the book. The null callback
        // means no result is wanted.
        BookOpener.getInstance().openChapter(from, new ChapterInfo("m1", chapterId, "九天剑帝", "云中客",
                null, "/img/cover/m1.jpg"), null);
    }

    private static Intent started(Activity from) {
        // peek leaves the intent queued until it exists, and get then removes it, so each call
        // consumes exactly one started screen.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static ReadActivity reader(Activity from) {
        Intent intent = started(from);
        assertEquals(ReadActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the app's background tasks have ended and their results are in. */
    private static void idleTasks() {
        // The cast gives access to getActiveCount; the wait runs the main looper until no pool
        // task is active.
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }

    @Test
    public void opensFirstChapterThenNextAndKeepsPosition() {
        IndexActivity index = start();
        // The first open of the book shows chapter 1.
        tap(index, "九天剑帝");
        ReadActivity first = reader(index);
        assertEquals("第一章 少年出山", text(first, R.id.read_chapter_title));
        assertTrue(text(first, R.id.read_content).contains("青石镇外的晨雾"));

        // The next-chapter button starts a new reader and finishes the current one.
        first.findViewById(R.id.read_next_chapter).performClick();
        ReadActivity second = reader(first);
        assertTrue(first.isFinishing());
        assertEquals("第二章 镇中风波", text(second, R.id.read_chapter_title));
        assertTrue(text(second, R.id.read_content).contains("锦衣少年"));

        // The next open comes back to the chapter left.
        tap(index, "九天剑帝");
        // Tapping the book again opens the last chapter shown, chapter 2 here.
        assertTrue(text(reader(index), R.id.read_content).contains("锦衣少年"));
    }

    @Test
    public void chapterFindingRules() {
        IndexActivity index = start();
        // A given chapter that the user bought opens.
        open(index, "m1_3");
        ReadActivity bought = reader(index);
        assertEquals("第三章 木剑断石", text(bought, R.id.read_chapter_title));
        // A chapter without an id opens where the reader left the book.
        open(index, null);
        // With a null id, BookOpener opens the chapter last read, m1_3 from the open just above.
        assertEquals("第三章 木剑断石", text(reader(index), R.id.read_chapter_title));

        // A second chapter opened while the first loads: the first one's caller hears that it
        // failed and the loading shown on its screen closes.
        Boolean[] firstResult = new Boolean[1];
        // Both opens are issued while this thread holds the server's lock, which keeps the first
        // one pending when the second starts. The first one's callback stores its result.
        synchronized (server) {
            BookOpener.getInstance().openChapter(bought, new ChapterInfo("m1", "m1_1", "九天剑帝", "云中客",
                    null, "/img/cover/m1.jpg"), success -> firstResult[0] = success);
            open(index, "m1_2");
        }
        assertEquals("第二章 镇中风波", text(reader(index), R.id.read_chapter_title));
        // Lets the first open's task end so its callback has run before the check.
        idleTasks();
        assertEquals(Boolean.FALSE, firstResult[0]);
        // No progress dialog may remain showing after the first open fails.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }

        // An unbought paid chapter goes to the pay screen; the reader stays.
        bought.findViewById(R.id.read_next_chapter).performClick();
        // The chapter after m1_3 is m1_4, which start left unbought, so the pay screen gets book
        // and chapter ids and the reader is not finished.
        Intent pay = started(bought);
        assertEquals(DialogPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("m1", pay.getStringExtra("bookId"));
        assertEquals("m1_4", pay.getStringExtra("chapterId"));
        assertFalse(bought.isFinishing());

        // A chapter the book does not have opens nothing.
        open(index, "m1_9");
        // m1_9 is not in the book: the load fails with a toast and no screen starts.
        waitFor(() -> "加载失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(index).getNextStartedActivity());

        // With auto-buy on, the server buys the next chapter from the coins and it opens.
        JsonObject user = user();
        // Auto-buy on for m1 makes the server buy m1_4 from tbCount. For example, 500 coins would
        // become 480.
        user.add("autoBuy", JsonParser.parseString("{\"m1\":1}"));
        int coins = user.get("tbCount").getAsInt();
        open(index, "m1_4");
        assertEquals("第四章 夜访来客", text(reader(index), R.id.read_chapter_title));
        assertEquals(coins - 20, user.get("tbCount").getAsInt());
    }

    @Test
    public void menuWindowsChangeTheReader() throws InterruptedException {
        IndexActivity index = start();
        tap(index, "九天剑帝");
        ActivityController<ReadActivity> reader = Robolectric.buildActivity(ReadActivity.class, started(index)).setup();
        ReadActivity read = reader.get();

        read.findViewById(R.id.read_menu_setting).performClick();
        // The settings menu is the application's latest popup window.
        View setting = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Opening it for a new book turns auto-buy on at the server.
        JsonObject user = user();
        // Opening the window for a book with no auto-buy entry sets it to 1 on the server; the
        // click then switches it to 0.
        waitFor(() -> user.has("autoBuy") && user.getAsJsonObject("autoBuy").get("m1").getAsInt() == 1);
        setting.findViewById(R.id.rv3_reader_setting_auto_buy).performClick();
        waitFor(() -> user.getAsJsonObject("autoBuy").get("m1").getAsInt() == 0);

        SeekBar light = (SeekBar) setting.findViewById(R.id.rv3_reader_light_seekbar);
        // Calls the listener directly with fromUser true. A progress of 30 gives a brightness of
        // 0.3, that is, progress out of 100.
        shadowOf(light).getOnSeekBarChangeListener().onProgressChanged(light, 30, true);
        assertEquals(0.3f, read.getWindow().getAttributes().screenBrightness, 0.001f);
        // Using the system default puts BRIGHTNESS_OVERRIDE_NONE back in the window attributes.
        setting.findViewById(R.id.read_use_system_default).performClick();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                read.getWindow().getAttributes().screenBrightness, 0.001f);

        setting.findViewById(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_slide).performClick();
        // The chosen page-turn animation is read from the FBReaderApp instance's animation
        // manager.
        assertEquals(ZLViewEnums.Animation.slide,
                FBReaderApp.Instance().getBookReader().getAnimationManager().getCurrentAnimation());

        setting.findViewById(R.id.reader_setting_volume_key_close).performClick();
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // With volume keys off, onKeyDown returns false and the key is not consumed; once turned
        // on, it returns true.
        assertFalse(read.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
        setting.findViewById(R.id.reader_setting_volume_key_open).performClick();
        assertTrue(read.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));

        setting.findViewById(R.id.reader_setting_dialog_middle_screen_protect_1_min).performClick();
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertTrue((read.getWindow().getAttributes().flags & keepOn) != 0);
        // The one-minute option sets keep-screen-on. Idling the main looper for 61 seconds, one
        // past the minute, runs the delayed step that clears it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(0, read.getWindow().getAttributes().flags & keepOn);

        setting.findViewById(R.id.reader_setting_read_landscape).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, read.getRequestedOrientation());

        // A setting changed: the settings task is reported.
        waitFor(() -> PrefsHelper.getInstance().getLong("change_reader_config_task", 0L) > 0);

        read.findViewById(R.id.read_menu_style).performClick();
        // The style window replaces the settings window as the latest popup.
        PopupWindow styleWindow = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View style = styleWindow.getContentView();
        style.findViewById(R.id.btn_eyeshield).performClick();
        assertEquals(color(R.color.read_bg_eyeshield), background(read));
        assertTrue(style.findViewById(R.id.btn_eyeshield).isSelected());
        style.findViewById(R.id.btn_night).performClick();
        assertEquals(color(R.color.read_bg_night), background(read));
        // A second click on night returns to the style used before night, eyeshield, not to a
        // default.
        style.findViewById(R.id.btn_night).performClick();
        assertEquals(color(R.color.read_bg_eyeshield), background(read));

        // The settings are remembered: the next reader opens with them.
        ReadActivity next = Robolectric.buildActivity(ReadActivity.class, read.getIntent()).setup().get();
        // A reader rebuilt from the same intent reads orientation, background and animation from
        // stored prefs.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, next.getRequestedOrientation());
        assertEquals(color(R.color.read_bg_eyeshield), background(next));
        assertEquals(ZLViewEnums.Animation.slide, ReaderPrefs.getAnimation());

        // The reader closes while its settings window asks the server whether auto-buy is on:
        // the answer no longer reaches the closed reader's book.
        user.getAsJsonObject("autoBuy").addProperty("m1", 1);
        // Setting auto-buy back to 1 gives the window's query an answer of "on". The sleep lets
        // that request start while the lock is held, and the reader is destroyed before the
        // request can be answered.
        synchronized (server) {
            read.findViewById(R.id.read_menu_setting).performClick();
            Thread.sleep(500);
            reader.destroy();
        }
        idleTasks();
        // A flag of 0 shows that the late answer did not change the destroyed reader's book.
        assertEquals(0, read.getBook().getAutoBuyNextFlag());
    }

    private static int color(int res) {
        return RuntimeEnvironment.getApplication().getResources().getColor(res);
    }

    private static int background(Activity read) {
        // The root's background must be a ColorDrawable; other drawables would throw a
        // ClassCastException here.
        return ((ColorDrawable) read.findViewById(R.id.read_root).getBackground()).getColor();
    }

    @Test
    public void downloadedChaptersOpenWithoutNetwork() {
        // Robolectric runs no services: bindService is handed the service's binder as the system would.
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, ChapterDownloadManager.class);
        // Creates the service under Robolectric and registers its binder for this intent, so the
        // app's bindService connects to it.
        ChapterDownloadManager service = Robolectric.setupService(ChapterDownloadManager.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ChapterDownloadManager.class), service.onBind(bind));
        IndexActivity index = start();

        // The download state is null until the service reports on the book, hence the null check
        // before polling for FINISHED.
        DownloadServiceClient.getInstance().enqueueTask("m1", "九天剑帝", "/img/cover/m1.jpg", "云中客");
        waitFor(() -> DownloadServiceClient.getInstance().getDownloadState("m1") != null
                && DownloadServiceClient.getInstance().getDownloadState("m1").getState() == DownloadState.FINISHED);
        // Chapters 1-3 are free or bought; chapter 4 is not bought and stays out.
        assertEquals(3, DownloadServiceClient.getInstance().getDownloadState("m1").getDownloadedCount());

        // No server from here on: the app's setting points at a port where nothing listens.
        String root = System.getProperty(CommUrlManager.SERVER_URL_PROPERTY);
        System.setProperty(CommUrlManager.SERVER_URL_PROPERTY, "http://127.0.0.1:9");
        try {
            tap(index, "九天剑帝");
            // Chapter 1 and, below, chapter 3 load from the downloads with no server reachable.
            assertTrue(text(reader(index), R.id.read_content).contains("青石镇外的晨雾"));
            open(index, "m1_3");
            assertTrue(text(reader(index), R.id.read_content).contains("木剑"));
            open(index, "m1_4");
            // m1_4 was never downloaded, so the network error toast shows and nothing is started.
            waitFor(() -> "网络错误、稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(index).getNextStartedActivity());
        } finally {
            // Puts back the earlier value, or clears the property if there was none, so later
            // tests reach the server again.
            if (root == null) {
                System.clearProperty(CommUrlManager.SERVER_URL_PROPERTY);
            } else {
                System.setProperty(CommUrlManager.SERVER_URL_PROPERTY, root);
            }
        }
    }
}

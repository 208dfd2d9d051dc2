/*
 * Base for the app's Robolectric tests. Before each test it resets shared state by reflection:
 * static self-typed fields of the listed classes are set to null, so their getInstance calls build
 * new objects. It also empties MessageCenter's handler list and resets CommonParams. The server
 * replacement is started only once and then reused. The helpers let tests drive the main looper
 * until a condition holds and read views from activities and dialogs.
 */
package com.ixneren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.iwanvi.common.network.CommUrlManager;
import com.iwanvi.common.network.CommonParams;
import com.iwanvi.common.report.DialogManagerDao;
import com.iwanvi.common.report.ReportLogDao;
import com.iwanvi.common.report.TaskMedalDao;
import com.iwanvi.common.update.AppUpdateManager;
import com.iwanvi.common.utils.MessageCenter;
import com.iwanvi.common.utils.PrefsHelper;
import com.ixneren.generalize.AdManager;
import com.ixneren.reader.ui.pay.PayPoller;
import com.ixneren.reader.ui.util.AutoBuyManager;
import com.ixneren.reader.ui.util.BookOpener;
import com.ixneren.reader.ui.util.BookSyncManager;
import com.ixneren.reader.ui.util.ChapterLoader;
import com.ixneren.reader.ui.util.DialogController;
import com.ixneren.reader.ui.util.DownloadServiceClient;
import com.ixneren.reader.ui.util.SignInManager;
import com.ixneren.reader.ui.util.SyncPreferences;
import com.ixneren.reader.ui.util.VolumeManager;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.account.ReaderSyncManager;
import com.ixneren.readerapi.network.NetworkCache;
import com.ixneren.readerapi.network.NetworkManager;
import com.ixneren.server.ReaderServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the tests against one server replacement, started where the app's setting points and kept
 * for the test class, as the saved account is. Each test starts the app as a new process would:
 * the app's singletons and message handlers go, and the account comes back from its file. Tests
 * assert changes, not seed values.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static and started only once, so server-side data such as users persists from one test to
     * the next; each test must set the values it depends on.
     */
    protected static ReaderServer server;

    /** The app's classes that keep an instance of themselves; the Application sets its own. */
    private static final Class<?>[] SINGLETONS = {AccountManager.class, ReaderSyncManager.class,
            NetworkManager.class, NetworkCache.class, AutoBuyManager.class, BookSyncManager.class,
            BookOpener.class, ChapterLoader.class, VolumeManager.class, SignInManager.class,
            DialogController.class, AdManager.class, AppUpdateManager.class, SyncPreferences.class,
            PrefsHelper.class, TaskMedalDao.class, DialogManagerDao.class, ReportLogDao.class,
            PayPoller.class, DownloadServiceClient.class};

    @Before
    public void startServer() throws Exception {
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                // Only static fields whose declared type is exactly the class itself are cleared;
                // any other static state in these classes survives between tests.
                if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Without this, handlers registered by earlier tests' activities would still receive
        // messages in the next test.
        Field handlers = MessageCenter.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        ((List<?>) handlers.get(null)).clear();
        CommonParams.reset();
        // The server is started at the root address the app itself reads, so app requests reach it
        // with no further setup.
        if (server == null) {
            server = new ReaderServer().start(CommUrlManager.getZwscCreadRootUrl());
        }
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // Checked before each idle step, so a condition that never holds fails the test after
            // thirty seconds instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks already due on the main looper, which delivers results posted there
            // from other threads.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds runs any work posted by the step that satisfied
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polling waits 3 s between checks: the looper's clock is moved on while waiting. */
    public static void waitAdvancing(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moves the looper's clock forward half a second per pass, so delayed posts such as
            // polling timers run without real waiting. Unlike waitFor, there is no final idle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void clickRow(Activity activity, int recyclerId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(recyclerId);
        // The row may not be laid out yet when the list's data arrives, so this waits for its
        // holder before clicking.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    protected static TextView dialogText(Activity activity, String tag, int id) {
        Fragment dialog = activity.getFragmentManager().findFragmentByTag(tag);
        // Null when no dialog is shown under that tag or the dialog has not built its view yet.
        return dialog == null || dialog.getView() == null ? null : (TextView) dialog.getView().findViewById(id);
    }

    protected static String text(View view) {
        // A null view reads as empty text, so callers can compare without a null check.
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}

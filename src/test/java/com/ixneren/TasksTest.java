/*
 * Exercises the side menu, the task-welfare screens and the task medals against the test server,
 * with the current user's record read straight from the server's JSON. Helpers open
 * TaskWelfareActivity from a bridge link, find a tab's RecyclerView by its menuId, read a row's
 * status text, report reading time, and store medals with chosen dates in TaskMedalDao. Medal
 * reminders go through the dialog queue kept in DialogManagerDao, so tests inspect its rows and
 * the MedalLightenDialog fragment. Tests that add server tasks or replace routes remove or restore
 * them in finally blocks.
 */
package com.ixneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iwanvi.common.CommonApp;
import com.iwanvi.common.report.DialogManagerDao;
import com.iwanvi.common.report.DialogManagerTable;
import com.iwanvi.common.report.TaskMedalDao;
import com.iwanvi.common.report.TaskMedalTable;
import com.iwanvi.common.utils.MessageCenter;
import com.iwanvi.common.utils.PrefsHelper;
import com.ixneren.reader.ui.ScreenLauncher;
import com.ixneren.reader.ui.HelpCenterActivity;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.MyReadSummaryActivity;
import com.ixneren.reader.ui.SettingsActivity;
import com.ixneren.reader.ui.TaskWelfareActivity;
import com.ixneren.reader.ui.VipActivity;
import com.ixneren.reader.ui.fragment.TaskWelfareFragment;
import com.ixneren.reader.ui.util.AutoBuyManager;
import com.ixneren.reader.ui.util.TaskWelfUtils;
import com.ixneren.reader.ui.widget.TabSwitcher;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.account.ReaderSyncManager;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkCache;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.ResponseCallback;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.ixneren.server.ReaderServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/** The side menu, task welfare and medals. */
public class TasksTest extends AppTest {

    private IndexActivity startApp() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Both conditions are awaited: a positive uid alone doesn't show that the server already
        // holds the record that user() and vouchers() read.
        waitFor(() -> AccountManager.getInstance().getUid() > 0 && user() != null);
        return index;
    }

    private JsonObject user() {
        // Returns the server's own JSON record for the current uid. Tests change server state by
        // editing it directly, as with addProperty.
        return server.findUser(String.valueOf(AccountManager.getInstance().getUid()));
    }

    /** Opens task welfare through its bridge link and waits for its tabs. */
    private static ActivityController<TaskWelfareActivity> openTaskWelfare(Activity from, String url, int tabs) {
        ScreenLauncher.openUrl(from, url);
        // openUrl only asks for the start. Robolectric records the intent instead of launching it,
        // so the intent is taken from the shadow and built by hand with setup.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(TaskWelfareActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TaskWelfareActivity> controller = Robolectric.buildActivity(TaskWelfareActivity.class, intent).setup();
        TabSwitcher switcher = (TabSwitcher) controller.get().findViewById(R.id.tab_manager);
        // Tabs fill in after setup returns, so the expected count is waited for.
        waitFor(() -> switcher.getChildCount() == tabs);
        return controller;
    }

    /** The task list of one tab (menuId), once its rows are there (the first two laid out). */
    private static RecyclerView tasksOf(TaskWelfareActivity activity, String menuId, int rows) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by menuId, not by position, so the lookup doesn't depend on
            // the order in which the pager added them.
            if (f instanceof TaskWelfareFragment && menuId.equals(((TaskWelfareFragment) f).getMenuId())) {
                RecyclerView list = (RecyclerView) f.getView();
                // Waiting for the holder at min(rows, 2) - 1 ensures the first two rows are laid
                // out. For example, 14 rows wait on position 1, while a single row waits on
                // position 0.
                waitFor(() -> list.getAdapter().getItemCount() == rows
                        && list.findViewHolderForAdapterPosition(Math.min(rows, 2) - 1) != null);
                return list;
            }
        }
        // Throws instead of returning null, so a missing tab fails with its menuId in the message.
        throw new AssertionError("no tab " + menuId);
    }

    private static View status(RecyclerView list, int position) {
        // Expects the row to be laid out; otherwise the holder lookup returns null and this
        // throws.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_reward_status);
    }

    /** The row's status button text, or "" while the row is not laid out. */
    private static String statusText(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returning "" lets wait conditions use equals without a null check while the list is
        // still binding.
        return holder == null ? "" : text(holder.itemView.findViewById(R.id.tv_reward_status));
    }

    private static void readMinutes(int minutes) {
        // The reported span ends now and starts the given minutes earlier, in milliseconds passed
        // as strings. For example, 30 minutes puts the start 1,800,000 ms before the end; the
        // 60000L literal keeps the product in long.
        long end = System.currentTimeMillis();
        final boolean[] done = {false};
        TaskWelfUtils.reportReaderTime(String.valueOf(end - minutes * 60000L), String.valueOf(end), "1",
                new ResponseCallback() {
                    @Override
                    public void onSuccess(NetworkResponse response) {
                        done[0] = true;
                    }

                    @Override
                    public void onError(ErrorInfo error, Object data) {
                    }
                });
        waitFor(() -> done[0]);
    }

    private static Date daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        // A negative DATE step crosses month boundaries, so daysAgo(35) lands five weeks back
        // whatever today's date.
        c.add(Calendar.DATE, -days);
        return c.getTime();
    }

    private static void storeMedal(String name, Date when) {
        TaskMedalTable medal = TaskWelfUtils.buildTaskMedal(name);
        // Overwriting the built medal's date puts it in the past, which the window and gone-out
        // reminder tests need.
        medal.setTimeDate(when);
        TaskMedalDao.getInstance(CommonApp.getAppContext()).insert(medal);
    }

    private int vouchers() {
        // Read on every call, so waits on it see the server's count as it changes.
        return user().get("cashCouponCount").getAsInt();
    }

    /** The tabs and their tasks; a done task's reward is claimed and lands in the vouchers. */
    @Test
    public void taskWelfareClaimsRewardsIntoVouchers() {
        IndexActivity index = startApp();
        // Adding a book to the shelf completes the new-user shelf task.
        AutoBuyManager.getInstance().addBook("m5", "测试书", "作者");
        // Task state "101" appearing in the server's taskStates shows the shelf task was recorded,
        // before its claim button is expected.
        waitFor(() -> user().has("taskStates") && user().getAsJsonObject("taskStates").has("101"));

        TaskWelfareActivity welfare = openTaskWelfare(index, "bridge://task_welf", 3).get();
        TabSwitcher switcher = (TabSwitcher) welfare.findViewById(R.id.tab_manager);
        assertEquals("新手任务", text(switcher.getChildAt(0)));
        assertEquals("每周任务", text(switcher.getChildAt(2)));
        // Tab "1" holds the new-user tasks, two rows.
        RecyclerView newTasks = tasksOf(welfare, "1", 2);
        waitFor(() -> "领取奖励".equals(statusText(newTasks, 0)));
        int before = vouchers();
        status(newTasks, 0).performClick();
        // Claiming the first new-user task raises the server's voucher count by 20.
        waitFor(() -> vouchers() == before + 20);
        // The weekly reading task shows its progress bar.
        RecyclerView weekly = tasksOf(welfare, "3", 1);
        // Tab "3" is the weekly tab; its single row carries the progress bar.
        View progress = weekly.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.v_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    /** Claiming all of a day's tasks stores the day's medal, once per day. */
    @Test
    public void dayTasksStoreTheDaysMedalOnce() {
        IndexActivity index = startApp();
        // Thirty reported minutes make both daily rows claimable.
        readMinutes(30);
        ActivityController<TaskWelfareActivity> controller = openTaskWelfare(index, "bridge://task_welf", 3);
        RecyclerView daily = tasksOf(controller.get(), "2", 2);
        waitFor(() -> "领取奖励".equals(statusText(daily, 0)) && "领取奖励".equals(statusText(daily, 1)));
        int before = vouchers();
        status(daily, 0).performClick();
        // The first claim adds 10. The second row must still offer its claim before it is clicked,
        // and it then brings the total to 30.
        waitFor(() -> vouchers() == before + 10 && "领取奖励".equals(statusText(daily, 1)));
        status(daily, 1).performClick();
        waitFor(() -> vouchers() == before + 30);
        // A pause and resume after both claims is followed by waiting for exactly one day medal
        // dated today.
        controller.pause().resume();
        String day = TaskWelfUtils.Task.DAY_TASK.getTaskType();
        waitFor(() -> TaskWelfUtils.queryTaskMedals(Calendar.DATE, 0, day).size() == 1);
        // A second pause and resume must not store another medal: the count stays 1 while the
        // second row shows its done text.
        controller.pause().resume();
        waitFor(() -> "已完成".equals(statusText(tasksOf(controller.get(), "2", 2), 1)));
        assertEquals(1, TaskWelfUtils.queryTaskMedals(Calendar.DATE, 0, day).size());
    }

    /** A day medal gone out (none in the last days) is shown by the main screen's dialog; its button opens the day tab. */
    @Test
    public void goneOutMedalDialogOpensItsTab() {
        // Five days back is outside the span in which medalWindowsAndTheReminder still finds the
        // day medal, so the gone-out dialog is expected.
        IndexActivity index = startWithMedal("每日任务", daysAgo(5));
        DialogFragment dialog = medalDialog(index);
        assertEquals("每日勋章已熄灭", text(dialog.getView().findViewById(R.id.tv_title)));
        // Shown once in this round of the dialog queue.
        assertTrue(DialogManagerDao.getInstance(CommonApp.getAppContext()).queryByColumn("dlgType", "2").isLoopDlg());
        // The dialog's queue row has dlgType 2.
        dialog.getView().findViewById(R.id.btn_lighten).performClick();
        Intent intent = shadowOf(index).getNextStartedActivity();
        // default_index 1 selects the second tab, the day tab, which the ViewPager's current item
        // confirms once the tabs are loaded.
        assertEquals(1, intent.getIntExtra("default_index", -1));
        TaskWelfareActivity welfare = Robolectric.buildActivity(TaskWelfareActivity.class, intent).setup().get();
        TabSwitcher switcher = (TabSwitcher) welfare.findViewById(R.id.tab_manager);
        waitFor(() -> switcher.getChildCount() == 3);
        assertEquals(1, ((ViewPager) welfare.findViewById(R.id.vp_content)).getCurrentItem());
    }

    /** Starts the main screen with one stored medal and waits for its dialog queue to settle. */
    private IndexActivity startWithMedal(String name, Date when) {
        // The medal is stored before the activity is built, so the startup dialog queue can see
        // it.
        storeMedal(name, when);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The update check (4098) and the shelf ad (4135) each run one step of the queue.
        waitFor(() -> DialogManagerDao.getInstance(CommonApp.getAppContext())
                .queryListByColumn("isShowDlg", true).size() >= 1 && medalDialog(index) != null);
        return index;
    }

    private static DialogFragment medalDialog(Activity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("MedalLightenDialog");
    }

    /** Medal windows: a day's counts days back to today, a week's whole weeks (Monday to Sunday). */
    @Test
    public void medalWindowsAndTheReminder() {
        startApp();
        String day = TaskWelfUtils.Task.DAY_TASK.getTaskType();
        String week = TaskWelfUtils.Task.WEEK_TASK.getTaskType();
        storeMedal("每日任务", daysAgo(2));
        // Offset 0 counts only today, so a two-day-old medal is left out. Offset -3 reaches back
        // three days and includes it.
        assertEquals(0, TaskWelfUtils.queryTaskMedals(Calendar.DATE, 0, day).size());
        assertEquals(1, TaskWelfUtils.queryTaskMedals(Calendar.DATE, -3, day).size());
        storeMedal("每周任务", daysAgo(7));
        // Week windows run over whole Monday-to-Sunday weeks. A seven-day-old medal always falls
        // in the previous week, so offset 0 leaves it out while -1 and -3 include it.
        assertEquals(0, TaskWelfUtils.queryTaskMedals(Calendar.WEEK_OF_MONTH, 0, week).size());
        assertEquals(1, TaskWelfUtils.queryTaskMedals(Calendar.WEEK_OF_MONTH, -1, week).size());
        assertEquals(1, TaskWelfUtils.queryTaskMedals(Calendar.WEEK_OF_MONTH, -3, week).size());
        // The query filters by task type, so a DATE window of the day type never returns the week
        // medal.
        assertEquals(0, TaskWelfUtils.queryTaskMedals(Calendar.DATE, -3, week).size());

        // A day medal two days old is still lit: no reminder on the next start.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Three queue rows show that startup has built the dialog queue; then no medal row
        // (dlgType 2) may be marked to show.
        waitFor(() -> DialogManagerDao.getInstance(CommonApp.getAppContext()).queryAll().size() == 3);
        assertEquals(0, DialogManagerDao.getInstance(CommonApp.getAppContext()).queryListByColumn("isShowDlg", true)
                .stream().filter(t -> t.getDlgType() == 2).count());
        assertNull(medalDialog(index));
    }

    /** A medal row left shown while no medal is stored is hidden, and saved so, on the next start. */
    @Test
    public void medalRowWithNoMedalsIsHiddenOnTheNextStart() {
        startApp();
        DialogManagerDao rows = DialogManagerDao.getInstance(CommonApp.getAppContext());
        // dlgType "2" selects the medal reminder row. Forcing isShowDlg true and saving it
        // reproduces a row left shown with no medal stored.
        DialogManagerTable medalRow = rows.queryByColumn("dlgType", "2");
        medalRow.setShowDlg(true);
        rows.saveOrUpdate(medalRow);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The queue shows the shelf ad once the medal row is out of it, or else the medal dialog.
        waitFor(() -> index.getFragmentManager().findFragmentByTag("AdBannerDialog") != null || medalDialog(index) != null);
        // Either fragment ends the wait. The medal dialog's absence shows the queue went on to the
        // shelf ad.
        assertNull(medalDialog(index));
        // The medal row is also saved as hidden, not only skipped for this start.
        assertEquals(0, rows.queryListByColumn("isShowDlg", true).stream().filter(t -> t.getDlgType() == 2).count());
    }

    /** A week medal gone out (none in the last weeks) reminds with the week's texts. */
    @Test
    public void weekReminder() {
        // Thirty-five days back lies five weeks earlier, outside the weeks the reminder checks, so
        // the week texts appear.
        IndexActivity index = startWithMedal("每周任务", daysAgo(35));
        assertEquals("每周勋章已熄灭", text(medalDialog(index).getView().findViewById(R.id.tv_title)));
    }

    /** Starts the main screen and, once the user is there, opens the side menu. */
    private ActivityController<IndexActivity> startWithMenuOpen() {
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        waitFor(() -> AccountManager.getInstance().getUid() > 0 && user() != null);
        // The menu opens only after the server record exists, so its header can show the user.
        controller.get().openSlideMenu();
        return controller;
    }

    /**
     * The side menu in the main screen's drawer shows the user, the balance, the task-center
     * rows, a red dot when a task reward newly waits, the medal icons; rows open their screens.
     */
    @Test
    public void sideMenuShowsTheUserAndOpensItsRows() {
        ActivityController<IndexActivity> controller = startWithMenuOpen();
        IndexActivity index = controller.get();
        View menu = index.findViewById(R.id.index_slide_menu);
        ListView rows = (ListView) menu.findViewById(R.id.slide_ad_list_content);
        // The server's task-centre reply yields nine rows.
        waitFor(() -> rows.getAdapter().getCount() == 9);
        // The pause and resume reloads the header from the account. The balance line joins tbCount
        // and cashCouponCount with the fixed texts, both read from the server record.
        controller.pause().resume();
        waitFor(() -> text(menu.findViewById(R.id.txt_user_name)).equals(user().get("nickName").getAsString())
                && text(menu.findViewById(R.id.txt_user_mony)).equals(user().get("tbCount").getAsString() + "铜币 / "
                + user().get("cashCouponCount").getAsString() + "代金券"));
        assertEquals("帮助", text(menu.findViewById(R.id.tv_help)));
        // A name changed on the server shows once the account is loaded again.
        String name = user().get("nickName").getAsString() + "改";
        // The name is changed directly in the server record, and sync reloads the account so the
        // header picks it up.
        user().addProperty("nickName", name);
        ReaderSyncManager.getInstance().sync();
        waitFor(() -> text(menu.findViewById(R.id.txt_user_name)).equals(name));

        // A reward newly waiting (the weekly reading task) lights the task-welfare row and the drawer's dot.
        // The sync's 4221 dropped the menu data, which the red dots need: the menu is opened again.
        controller.pause().resume();
        // PrefsHelper keys the row's mark by the hash code of the row name; a non-empty value
        // shows the menu data has come back.
        waitFor(() -> !PrefsHelper.getInstance().getString(String.valueOf("任务福利".hashCode())).isEmpty());
        // Menu and red dots are fetched side by side, and a reply of an earlier opening may still be on
        // its way: the menu is opened again until the dot shows.
        readMinutes(130);
        TextView shelfTab = (TextView) index.findViewById(R.id.index_tab_shelf);
        // Each poll pauses and resumes, which fetches the menu and the dots again, until the shelf
        // tab shows a right-hand compound drawable (index 2), which is the dot.
        waitFor(() -> {
            controller.pause().resume();
            return shelfTab.getCompoundDrawables()[2] != null;
        });
        // getView builds a fresh row view from the adapter's current state, so the tip's
        // visibility reflects the newly waiting reward.
        View welfRow = rows.getAdapter().getView(4, null, rows);
        assertEquals("任务福利", text(welfRow.findViewById(R.id.txt_name)));
        assertEquals(View.VISIBLE, welfRow.findViewById(R.id.iv_tip).getVisibility());

        // A day's medal earned today shows its icon.
        storeMedal("每日任务", new Date());
        Message medal = Message.obtain();
        // After this message goes through MessageCenter, the medal row is expected to gain one
        // icon, for today's day medal.
        medal.what = 4229;
        MessageCenter.sendMessage(medal);
        waitFor(() -> ((ViewGroup) menu.findViewById(R.id.txt_user_golds)).getChildCount() == 1);

        // Opening the task-welfare row clears its dot and opens task welfare.
        rows.performItemClick(welfRow, 4, 4);
        assertEquals(TaskWelfareActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> shelfTab.getCompoundDrawables()[2] == null);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals(VipActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        rows.performItemClick(rows.getAdapter().getView(8, null, rows), 8, 8);
        assertEquals(MyReadSummaryActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.tv_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.tv_help).performClick();
        assertEquals(HelpCenterActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }

    /** Each laid-out row shows its own task's reward and description: "x5" on every other added task. */
    private static void assertRowsShowTheirTasks(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            // added is the position minus the two original new-user tasks. Positions 0 and 1 give
            // negative values and expect "x20". Position 2 gives 0 and expects "x5" with a
            // description; position 3 gives 1 and expects "" with none.
            int added = holder.getAdapterPosition() - 2;
            boolean rewarded = added < 0 || added % 2 == 0;
            assertEquals(added < 0 ? "x20" : rewarded ? "x5" : "", text(holder.itemView.findViewById(R.id.tv_gold_num)));
            assertEquals(rewarded, !text(holder.itemView.findViewById(R.id.tv_reward_desc)).isEmpty());
        }
    }

    /**
     * A long task list, where some tasks give no reward and have no description: rows scrolled
     * in show only their own task; a resume reloads the list, which scrolls while the reload is on its way.
     */
    @Test
    public void longTaskListScrollsAndReloads() {
        IndexActivity index = startApp();
        JsonArray tasks = server.list("tasks");
        // Twelve tasks with ids "190" to "1911" go into menu "1"; even indexes get a reward of 5
        // and a description, matching what assertRowsShowTheirTasks expects.
        for (int i = 0; i < 12; i++) {
            JsonObject task = new JsonObject();
            task.addProperty("taskId", "19" + i);
            task.addProperty("menuId", "1");
            task.addProperty("taskName", "活动任务" + i);
            if (i % 2 == 0) {
                task.addProperty("taskReward", "5");
                task.addProperty("taskDescrpiton", "活动说明" + i);
            }
            tasks.add(task);
        }
        try {
            ActivityController<TaskWelfareActivity> controller = openTaskWelfare(index, "bridge://task_welf", 3);
            // 14 rows: the two original tasks plus the twelve added ones.
            RecyclerView list = tasksOf(controller.get(), "1", 14);
            for (int step = 0; step < 16; step++) {
                // Eight steps down and eight back up, each a third of the list height, so holders
                // are recycled and rebound in both directions before each check.
                list.scrollBy(0, (step < 8 ? 1 : -1) * list.getHeight() / 3);
                waitFor(() -> true);
                assertRowsShowTheirTasks(list);
            }
            // The resume that starts the reload and the following scroll both run while the
            // server's lock is held. The list is checked only after the block ends and the item
            // count is back to 14.
            synchronized (server) {
                controller.pause().resume();
                list.scrollBy(0, list.getHeight());
                waitFor(() -> true);
            }
            waitFor(() -> list.getAdapter().getItemCount() == 14 && list.getChildCount() > 0);
            assertRowsShowTheirTasks(list);
        } finally {
            // Walking backwards keeps removals from shifting entries not yet visited; only ids
            // starting with "19", the added tasks, are removed.
            for (int i = tasks.size() - 1; i >= 0; i--) {
                if (tasks.get(i).getAsJsonObject().get("taskId").getAsString().startsWith("19")) {
                    tasks.remove(i);
                }
            }
        }
    }

    /**
     * A menu sent without its bottom list and with a row that has no name, and a red dot for
     * the bottom entry: the help entry hides, the red dots still apply, the nameless row opens its screen.
     */
    @Test
    public void sideMenuWithoutBottomListOrRowName() throws Exception {
        // The changed replies wrap the server's own, which are put back at the end.
        Field field = ReaderServer.class.getDeclaredField("routes");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, ReaderServer.Route> routes = (Map<String, ReaderServer.Route>) field.get(server);
        // The original handlers are kept both to build the changed replies and to be put back.
        ReaderServer.Route center = routes.get("/task/center");
        ReaderServer.Route dots = routes.get("/state/init");
        server.route("/task/center", call -> {
            JsonObject data = (JsonObject) center.handle(call);
            // The reply loses its bottom list and gains a left row with only a url, so it yields
            // ten rows, the nameless one at index 9.
            data.remove("bottom");
            JsonObject row = new JsonObject();
            row.addProperty("url", "bridge://vip");
            data.getAsJsonArray("left").add(row);
            return data;
        });
        server.route("/state/init", call -> {
            JsonObject data = (JsonObject) dots.handle(call);
            JsonObject dot = new JsonObject();
            dot.addProperty("name", "帮助");
            dot.addProperty("state", "1");
            dot.addProperty("location", "bottom");
            JsonArray states = new JsonArray();
            states.add(dot);
            // The bottom dot goes first, ahead of the server's own states.
            states.addAll(data.getAsJsonArray("states"));
            data.add("states", states);
            return data;
        });
        // As on a new install, the menu is not yet kept from an earlier reply.
        File kept = new File(NetworkCache.cacheDir, new RequestInfo(WebParamaters.GET_TASK_CENTER).getCacheKey());
        // Deleted before and after the test, so no menu reply cached here outlives it.
        kept.delete();
        try {
            ActivityController<IndexActivity> controller = startWithMenuOpen();
            IndexActivity index = controller.get();
            View menu = index.findViewById(R.id.index_slide_menu);
            ListView rows = (ListView) menu.findViewById(R.id.slide_ad_list_content);
            // Ten rows, and the help entry hidden because no bottom list arrived.
            waitFor(() -> rows.getAdapter().getCount() == 10 && menu.findViewById(R.id.rl_help).getVisibility() == View.GONE);
            // The red dots come again on resume (the bottom one first), then mark the left row's version.
            String welfKey = String.valueOf("任务福利".hashCode());
            // Clearing the welfare row's mark lets its refill show that the left-row dots were
            // still applied after the bottom one.
            PrefsHelper.getInstance().putString(welfKey, "");
            controller.pause().resume();
            waitFor(() -> !PrefsHelper.getInstance().getString(welfKey).isEmpty());
            rows.performItemClick(rows.getAdapter().getView(9, null, rows), 9, 9);
            assertEquals(VipActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Both routes get their original handlers back even if an assertion failed.
            server.route("/task/center", center);
            server.route("/state/init", dots);
            kept.delete();
        }
    }
}

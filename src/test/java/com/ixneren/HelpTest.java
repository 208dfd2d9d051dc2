/*
 * Drives the app under Robolectric against the shared test server and checks the help centre's
 * picture grid, the settings tip and the reading summary. Each test builds the main screen and
 * reaches a screen through the side menu or a bridge link, then builds that screen from the intent
 * that was started. Picture tests use the grid's last cell, the "+", which opens the import dialog
 * and then the picture screen; the picker's result is handed back by hand. PicturePicker's stored
 * pictures survive between tests, so they are cleared first. The summary test resets the user's
 * read records on the server, reports three stretches of reading, and checks the figures computed
 * from them.
 */
package com.ixneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixneren.reader.picture.PicturePicker;
import com.ixneren.reader.ui.ScreenLauncher;
import com.ixneren.reader.ui.HelpCenterActivity;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.MyReadSummaryActivity;
import com.ixneren.reader.ui.OperPictureActivity;
import com.ixneren.reader.ui.SettingsActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.TaskWelfUtils;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.ResponseCallback;
import com.iwanvi.common.update.AppUpdateManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

/** The help centre with pictures, the settings screen and the reading summary. */
public class HelpTest extends AppTest {

    /**
     * Waits until the account has a uid and the server holds a user with that id, so that later
     * lookups by uid and reading reports find an account.
     */
    private IndexActivity startApp() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        waitFor(() -> AccountManager.getInstance().getUid() > 0
                && server.findUser(String.valueOf(AccountManager.getInstance().getUid())) != null);
        return index;
    }

    /** The screen that the activity started last, built and shown. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Taking the intent removes it from the queue, so a second call sees the next started
        // screen. The class check fails early if another screen was started. Building with that
        // intent hands its extras to the new screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks a picture through the "+" cell and the dialog's option (camera or album). */
    private static void pickPicture(ActivityController<HelpCenterActivity> help, int option, Intent result) {
        // The "+" cell is always the adapter's last item, so its index is the count minus one.
        GridView grid = (GridView) help.get().findViewById(R.id.help_picture_grid);
        View add = grid.getChildAt(grid.getAdapter().getCount() - 1);
        add.findViewById(R.id.item_image_iv).performClick();
        // The dialog is added after the click, and its view is created later still, so the test
        // waits for the tag and then for the view before clicking an option.
        waitFor(() -> help.get().getFragmentManager().findFragmentByTag("ImportPicDialog") != null);
        DialogFragment dialog = (DialogFragment) help.get().getFragmentManager().findFragmentByTag("ImportPicDialog");
        waitFor(() -> dialog.getView() != null);
        dialog.getView().findViewById(option).performClick();
        // The help screen is paused while the picture screen is in front and resumed once that
        // screen has finished, as in a real switch between activities.
        help.pause();
        ActivityController<OperPictureActivity> oper = next(help.get(), OperPictureActivity.class);
        // The picture screen starts the camera or album picker for a result. receiveResult returns
        // RESULT_OK with the given intent, which carries a file Uri for the album or a "data"
        // bitmap extra for the camera. The screen must then finish itself.
        Intent picker = shadowOf(oper.get()).getNextStartedActivityForResult().intent;
        shadowOf(oper.get()).receiveResult(picker, Activity.RESULT_OK, result);
        assertTrue(oper.get().isFinishing());
        help.resume();
        // The condition is true at once; the call serves only for the main-looper work that
        // waitFor runs, so the work queued by the resume is done before the caller checks the
        // grid.
        waitFor(() -> true);
    }

    private static File pictureFile(int width, int height) throws Exception {
        // Every call writes to the same cache file, so each call overwrites the one before. The
        // bitmap is blank; only its width and height matter.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void clearPictures() {
        // Deletes every stored picture so the grid starts with only the "+" cell.
        for (String path : PicturePicker.getPictures()) {
            PicturePicker.deletePicture(path);
        }
    }

    @Test
    public void helpCentreAddsPictureFromAlbum() throws Exception {
        IndexActivity index = startApp();
        // Runs after the app is up, so the grid count of 1 below is just the "+" cell.
        clearPictures();
        // The side menu's help entry opens the help centre.
        index.openSlideMenu();
        View helpEntry = index.findViewById(R.id.index_slide_menu).findViewById(R.id.tv_help);
        // The menu entry gets its listener after the view appears; a click before that would start
        // nothing.
        waitFor(helpEntry::hasOnClickListeners);
        helpEntry.performClick();
        ActivityController<HelpCenterActivity> help = next(index, HelpCenterActivity.class);
        GridView grid = (GridView) help.get().findViewById(R.id.help_picture_grid);
        assertEquals(1, grid.getAdapter().getCount());

        // The album option returns a file Uri. The grid then holds one picture plus the "+", which
        // gives 2 cells.
        pickPicture(help, R.id.rv3_txt_import_local_ablum, new Intent().setData(Uri.fromFile(pictureFile(40, 20))));
        assertEquals(1, PicturePicker.getPictures().size());
        assertEquals(2, grid.getAdapter().getCount());
        // Shown in the grid, then kept scaled: the short side 63.33dp, the long side by the ratio.
        String saved = PicturePicker.getPictures().get(0);
        // Worked example: the 40x20 source has height as its short side and a ratio of 2, so the
        // saved height comes out at 63 and the width at twice that, 126.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds, only outWidth and outHeight are filled, without loading pixels.
        // The wait repeats the decode because the scaled file is written after the picture appears
        // in the grid.
        bounds.inJustDecodeBounds = true;
        waitFor(() -> {
            BitmapFactory.decodeFile(saved, bounds);
            return bounds.outHeight == 63;
        });
        assertEquals(126, bounds.outWidth);

        // With two, the grid's cells show what they are: the "+" no picture, a picture no picker.
        pickPicture(help, R.id.rv3_txt_import_local_ablum, new Intent().setData(Uri.fromFile(pictureFile(20, 20))));
        // Two pictures plus the "+" make three children.
        waitFor(() -> grid.getChildCount() == 3);
        assertNull(((ImageView) grid.getChildAt(2).findViewById(R.id.item_image_iv)).getDrawable());
        // performClick returns false when a view has no click listener, which shows that picture
        // cells open no picker.
        assertFalse(grid.getChildAt(0).findViewById(R.id.item_image_iv).performClick());
        assertFalse(grid.getChildAt(1).findViewById(R.id.item_image_iv).performClick());
        // Deleting the second picture makes its cell the "+" again, without the picture.
        ImageView second = (ImageView) grid.getChildAt(1).findViewById(R.id.item_image_iv);
        // Waiting until the second picture's drawable is set means the later null check shows it
        // was cleared, not that it was never loaded.
        waitFor(() -> second.getDrawable() != null);
        grid.getChildAt(1).findViewById(R.id.item_delete_iv).performClick();
        waitFor(() -> grid.getChildCount() == 2);
        assertNull(((ImageView) grid.getChildAt(1).findViewById(R.id.item_image_iv)).getDrawable());
    }

    @Test
    public void pictureGridHoldsNineAndDeletes() throws Exception {
        IndexActivity index = startApp();
        clearPictures();
        // Eight stored pictures plus the "+" cell give nine cells before the screen opens.
        for (int i = 0; i < 8; i++) {
            PicturePicker.saveBitmap(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888), PicturePicker.newPicturePath());
        }
        ScreenLauncher.openUrl(index, "bridge://help");
        ActivityController<HelpCenterActivity> help = next(index, HelpCenterActivity.class);
        GridView grid = (GridView) help.get().findViewById(R.id.help_picture_grid);
        assertEquals(9, grid.getAdapter().getCount());

        // The ninth comes from the camera; then there is no "+" cell any more.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        // The camera option hands back the picture as a bitmap extra named "data" rather than a
        // Uri.
        pickPicture(help, R.id.rv3_txt_take_photo, photo);
        // Nine pictures fill the grid: nine cells and no "+". The ninth cell is a picture, so its
        // delete button is visible.
        assertEquals(9, PicturePicker.getPictures().size());
        assertEquals(9, grid.getAdapter().getCount());
        // getView with a null convertView builds a fresh cell from the adapter's current data,
        // whatever the grid has laid out.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(8, null, grid).findViewById(R.id.item_delete_iv).getVisibility());

        // Deleting one removes its file and its cell, and the "+" cell comes back.
        String first = PicturePicker.getPictures().get(0);
        // Deleting cell 0 removes its file and leaves 8 pictures. The count stays 9 because the
        // "+" returns as cell 8, and that cell's delete button is GONE.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_delete_iv).performClick();
        assertFalse(new File(first).exists());
        assertEquals(8, PicturePicker.getPictures().size());
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(View.GONE, grid.getAdapter().getView(8, null, grid).findViewById(R.id.item_delete_iv).getVisibility());
    }

    @Test
    public void settingsAndReadSummary() throws Exception {
        IndexActivity index = startApp();
        // A newer version on the server gives the settings entry its tip; opening settings clears it.
        JsonObject version = server.data().getAsJsonObject("appVersion");
        // Raises the server's version by one so the check sees a newer version. The finally block
        // puts the old code back, so later tests on the shared server see the original value even
        // if the wait fails.
        int versionCode = version.get("versionCode").getAsInt();
        version.addProperty("versionCode", versionCode + 1);
        try {
            // The tip appears only after the check's answer is handled, hence the wait on
            // hasNewSettingTip.
            AppUpdateManager.getInstance().checkUpdate(true, false);
            waitFor(() -> GlobalApp.getInstance().hasNewSettingTip());
        } finally {
            version.addProperty("versionCode", versionCode);
        }
        index.openSlideMenu();
        index.findViewById(R.id.index_slide_menu).findViewById(R.id.tv_setting).performClick();
        ActivityController<SettingsActivity> settings = next(index, SettingsActivity.class);
        // Opening settings clears the tip, while the version row still shows the newer version.
        assertFalse(GlobalApp.getInstance().hasNewSettingTip());
        assertEquals("发现新版本", text(settings.get(), R.id.setting_version));

        // Reading reported by the app (as ReadActivity does) makes the user's summary.
        String uid = String.valueOf(AccountManager.getInstance().getUid());
        JsonArray records = server.list("readRecords");
        // Records are removed from the end so that each removal shifts no index still to visit.
        // Only this user's records go, so the summary counts just the three reports below.
        for (int i = records.size() - 1; i >= 0; i--) {
            if (uid.equals(records.get(i).getAsJsonObject().get("uid").getAsString())) {
                records.remove(i);
            }
        }
        AtomicInteger reported = new AtomicInteger();
        // Three stretches: day 1 at 21h for 60 minutes, day 1 at 22h for 30 minutes, and day 2 at
        // 21h for 45 minutes.
        report(1, 21, 60, "m1_1", reported);
        report(1, 22, 30, "m2_1", reported);
        report(2, 21, 45, "m3_3", reported);
        // onError does not count, so this wait passes only if the server accepted all three
        // reports.
        waitFor(() -> reported.get() == 3);

        ScreenLauncher.openUrl(index, "bridge://read_summary");
        MyReadSummaryActivity summary = next(index, MyReadSummaryActivity.class).get();
        waitFor(() -> text(summary, R.id.summary_read_days).length() > 0);
        // The figures come from the reports above: two distinct days; 60 + 30 + 45 = 135 minutes,
        // or 2.25 hours, shown as 2.
        assertEquals("阅读天数：2天", text(summary, R.id.summary_read_days));
        assertEquals("阅读时长：2小时", text(summary, R.id.summary_read_hours));
        assertEquals("读过3本书，读完1本", text(summary, R.id.summary_read_books));
        assertTrue(text(summary, R.id.summary_top_percent).matches("超过了\\d+%的读者"));
        LinearLayout types = (LinearLayout) summary.findViewById(R.id.summary_types);
        assertEquals(3, types.getChildCount());
        // The type shares are minutes over the 135-minute total: 60/135 = 44.4%, 45/135 = 33.3%,
        // 30/135 = 22.2%.
        assertEquals("玄幻 44.4%", ((TextView) types.getChildAt(0)).getText().toString());
        assertEquals("历史 33.3%", ((TextView) types.getChildAt(1)).getText().toString());
        assertEquals("都市 22.2%", ((TextView) types.getChildAt(2)).getText().toString());
        LinearLayout times = (LinearLayout) summary.findViewById(R.id.summary_times);
        // Minutes per starting hour are averaged over the two reading days: 21h has 60 + 45 = 105,
        // so 105/2 = 52.5; 22h has 30, so 30/2 = 15.0.
        assertEquals("21点 52.5分钟", ((TextView) times.getChildAt(0)).getText().toString());
        assertEquals("22点 15.0分钟", ((TextView) times.getChildAt(1)).getText().toString());
    }

    /** Reports a stretch of reading on day 1 or 2 of June 2024, from the given hour. */
    private static void report(int day, int hour, int minutes, String chapterId, AtomicInteger reported) {
        Calendar start = Calendar.getInstance();
        // clear() zeroes every field first, so the current seconds and milliseconds do not leak in
        // and the stretch starts exactly on the hour.
        start.clear();
        start.set(2024, Calendar.JUNE, day, hour, 0);
        long from = start.getTimeInMillis();
        // Start and end are sent as millisecond strings. The long literal keeps minutes * 60000 in
        // long arithmetic; for example, 45 minutes adds 2,700,000 ms.
        TaskWelfUtils.reportReaderTime(String.valueOf(from), String.valueOf(from + minutes * 60000L), chapterId,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(NetworkResponse response) {
                        // Counts only accepted reports; the wait in settingsAndReadSummary relies
                        // on that.
                        reported.incrementAndGet();
                    }

                    @Override
                    public void onError(ErrorInfo error, Object data) {
                    }
                });
    }
}

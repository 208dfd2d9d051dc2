/*
 * Robolectric tests that drive the main screen and the sign-in screen against a fresh in-test
 * server, covering daily sign-in, booking tomorrow's pack, paid and VIP make-up days, the
 * registration gift, and the shelf header's update, ad and notice flows. Before each test the
 * account files and three singletons are cleared. startApp then pins the server's sign-in day to
 * the 15th, builds the main screen and waits until the new user exists on the server. Every main
 * screen controller goes into the started list so that closeMainScreens can tear it down.
 * Assertions read the server-side user JSON through user() and find dialogs by their fragment
 * tags.
 */
package com.ixneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import com.ixneren.generalize.AdManager;
import com.ixneren.generalize.beans.AdBean;
import com.ixneren.generalize.beans.RankBookInfo;
import com.ixneren.reader.ui.WebActivity;
import com.ixneren.readerapi.beans.entity.TaskCenterInfo;
import com.ixneren.reader.ui.util.GiftDetailLauncher;
import com.iwanvi.common.update.AppUpdateManager;
import com.iwanvi.common.utils.PrefsHelper;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixneren.reader.ui.ScreenLauncher;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.PayActivity;
import com.ixneren.reader.ui.SignInActivity;
import com.ixneren.reader.ui.util.SignInManager;
import com.ixneren.reader.ui.util.SyncPreferences;
import com.ixneren.reader.ui.widget.IndexHeaderView;
import com.iwanvi.common.AppPaths;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.account.ReaderSyncManager;
import com.ixneren.readerapi.beans.CalendarInfo;
import com.ixneren.server.ReaderServer;
import com.ixneren.server.RechargeRoutes;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;

/** Daily sign-in, and the sign-in rules. */
public class SignInTest extends AppTest {

    /** The server's sign-in day is fixed to the 15th of this month, so the 3rd is a missed day. */
    private final LocalDate today = LocalDate.now().withDayOfMonth(15);

    /**
     * The account and preference singletons outlive a test in the same JVM, while each test has a fresh server:
     * they are dropped so that the app registers a new user on the fresh server.
     */
    @Before
    public void forgetAccount() throws Exception {
        // Deletes the saved account files so the next start cannot pick up a user that exists only
        // on an earlier test's server. listFiles returns null when the directory is absent, and
        // the loop guard covers that case.
        File[] saved = new File(AppPaths.ACCOUNT_DIR).listFiles();
        for (int i = 0; saved != null && i < saved.length; i++) {
            saved[i].delete();
        }
        // Each class keeps its singleton in a static field named instance. The field is opened by
        // reflection and nulled, so no later getInstance call can hand back the previous test's
        // object.
        for (Class<?> c : new Class<?>[]{AccountManager.class, SyncPreferences.class, PrefsHelper.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            // The receiver is null because the field is static.
            instance.set(null, null);
        }
    }

    /** The main screens started by a test, closed after it (each registers the dialog queue). */
    private final List<ActivityController<IndexActivity>> started = new ArrayList<>();

    /**
     * Runs even when a test fails, so a main screen left open cannot keep its listeners registered
     * for the next test.
     */
    @After
    public void closeMainScreens() {
        for (ActivityController<IndexActivity> controller : started) {
            // Some tests destroy a screen themselves; those controllers are skipped so their
            // lifecycle is not driven a second time.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * setup() takes the activity through create, start and resume. The controller is recorded
     * before it is returned, so the screen is closed even if the caller's next assertion fails.
     */
    private ActivityController<IndexActivity> mainScreen() {
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        started.add(controller);
        return controller;
    }

    /**
     * The server day has to be set before the main screen is built, because that screen loads the
     * sign-in data as it starts. The wait needs both a positive uid and a matching server user
     * before the tests call user().
     */
    private IndexActivity startApp() {
        // today is the 15th of the current month, so the server has days 1 to 14 behind it.
        server.data().getAsJsonObject("signIn").addProperty("today", today.toString());
        IndexActivity index = mainScreen().get();
        waitFor(() -> AccountManager.getInstance().getUid() > 0 && user() != null);
        return index;
    }

    /**
     * Looks up the server's user record by the uid as a string. It returns null until registration
     * has reached the server.
     */
    private JsonObject user() {
        return server.findUser(String.valueOf(AccountManager.getInstance().getUid()));
    }

    /**
     * ScreenLauncher only fires the intent; started() builds the activity from it.
     */
    private SignInActivity openSignIn(Activity from) {
        ScreenLauncher.openSignIn(from);
        return started(from);
    }

    /** The sign-in screen that the activity started, once its month is loaded. */
    private SignInActivity started(Activity from) {
        // getNextStartedActivity takes the intent out of the shadow's queue, so each started
        // intent can be read only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), intent.getComponent().getClassName());
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        GridView calendar = (GridView) screen.findViewById(R.id.gv_sign_in_calendar);
        // Waits for both filled cells and the manager's current date key to equal the server day.
        // Without the second check, later date lookups could hit a month loaded before the server
        // day was set.
        waitFor(() -> calendar.getAdapter().getCount() > 0
                && today.toString().equals(SignInManager.getInstance().getCurrentDateKey()));
        return screen;
    }

    /**
     * Returns null while no fragment with that tag is attached, which is why callers poll it
     * inside waitFor.
     */
    private static DialogFragment dialog(Activity activity, String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Clicks the calendar cell whose date key matches, using the manager's calendar list to map
     * dates to positions.
     */
    private void clickDay(SignInActivity screen, String dateKey) {
        GridView calendar = (GridView) screen.findViewById(R.id.gv_sign_in_calendar);
        // The screen shows the newest month once the manager's listeners have heard of it.
        waitFor(() -> calendar.getAdapter().getCount() > 0
                && calendar.getAdapter().getItem(0) == SignInManager.getInstance().getSignInData().getCalendar().get(0));
        // The identity check on item 0 above ties adapter positions to indexes in the manager's
        // list. Every position whose key matches is clicked, passing a null view.
        for (int i = 0; i < calendar.getAdapter().getCount(); i++) {
            if (dateKey.equals(SignInManager.getInstance().getSignInData().getCalendar().get(i).getDateKey())) {
                calendar.performItemClick(null, i, i);
            }
        }
    }

    /**
     * Worked case: on the 15th, signing in adds 20 vouchers and records "1" under today's date.
     * Booking from the success dialog then sets the 16th's coin pack. The header counts the missed
     * days 1 to 14, so it reads 14.
     */
    @Test
    public void signInShowsRewardAndBooksTomorrow() {
        IndexActivity index = startApp();
        // The shelf header: today's reward and the sign-in entry, which opens the screen.
        TextView status = (TextView) index.findViewById(R.id.index_tv_today_signin_status);
        TextView reward = (TextView) index.findViewById(R.id.index_tv_reward_msg);
        waitFor(() -> "立即签到".equals(status.getText().toString()));
        assertEquals("今日签到可得20代金券", reward.getText().toString());
        index.findViewById(R.id.index_sign_in_rlyt).performClick();
        SignInActivity screen = started(index);
        // The balance is read before the click, so the later +20 check counts only this sign-in.
        int vouchers = user().get("cashCouponCount").getAsInt();
        Button signIn = (Button) screen.findViewById(R.id.btn_sign_in);
        assertEquals("立即签到", signIn.getText().toString());

        signIn.performClick();
        waitFor(() -> dialog(screen, "SignInSuccessDialog") != null);
        DialogFragment success = dialog(screen, "SignInSuccessDialog");
        // The 15th gives the voucher pack: 20 vouchers.
        assertEquals("签到成功，获得20代金券",
                ((TextView) success.getView().findViewById(R.id.tv_reservation_reward)).getText().toString());
        assertEquals(vouchers + 20, user().get("cashCouponCount").getAsInt());
        assertEquals("1", user().getAsJsonObject("signIn").getAsJsonObject("days").get(today.toString()).getAsString());

        // Any pack books tomorrow's: the 16th gives the coin pack.
        success.getView().findViewById(R.id.iv_sign_in_packs_3).performClick();
        // The booked layout appears inside the same success dialog, so the view is looked up again
        // on the dialog's own root.
        waitFor(() -> success.getView().findViewById(R.id.llyt_dlg_reservation_success2) != null);
        assertEquals("铜币礼包", ((TextView) success.getView().findViewById(R.id.tv_sign_vouchers)).getText().toString());
        assertTrue(user().getAsJsonObject("signIn").getAsJsonObject("reservations").has(today.plusDays(1).toString()));
        // The button and the header texts change without the screens being restarted; they follow
        // the manager's new state.
        assertEquals("已预约明日礼包", signIn.getText().toString());
        assertEquals("明日签到可得铜币礼包", reward.getText().toString());
        assertEquals("漏签14天", status.getText().toString());
    }

    /**
     * The steps must run in this order. A booking is refused before today is signed, a second
     * sign-in is refused and adds nothing, and a second booking after the first is refused.
     */
    @Test
    public void signInRules() {
        SignInActivity screen = openSignIn(startApp());
        // Booking tomorrow before signing today is refused.
        SignInManager.getInstance().doSignReservation();
        // Each check waits for a different toast text, so the latest toast cannot be left over
        // from an earlier step.
        waitFor(() -> "请先完成今日签到".equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.btn_sign_in).performClick();
        waitFor(() -> dialog(screen, "SignInSuccessDialog") != null);
        // The balance is read after the success dialog appears, so the refused repeat below must
        // leave it unchanged.
        int vouchers = user().get("cashCouponCount").getAsInt();
        // Already signed: refused, nothing added.
        SignInManager.getInstance().doSignIn();
        waitFor(() -> "今日已签到".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(vouchers, user().get("cashCouponCount").getAsInt());

        // Once signed, the button opens the reservation; a second booking is refused.
        dialog(screen, "SignInSuccessDialog").dismiss();
        // Once today is signed, the same button opens the reservation dialog instead of signing
        // again.
        screen.findViewById(R.id.btn_sign_in).performClick();
        waitFor(() -> dialog(screen, "SignInReservationDialog") != null);
        DialogFragment reservation = dialog(screen, "SignInReservationDialog");
        // Picking the first pack books it; the wait then finds the dialog's booked layout before
        // trying the second booking.
        reservation.getView().findViewById(R.id.iv_sign_in_packs_1).performClick();
        waitFor(() -> reservation.getView().findViewById(R.id.llyt_sing_ing_dlg_reservation) != null);
        SignInManager.getInstance().doSignReservation();
        waitFor(() -> "明日礼包已预约".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Worked numbers: with today the 15th and nothing signed, the summary shows 0 in a row and 14
     * missed. Paying for the 3rd and taking the 10th free as VIP brings the missed count to 12.
     */
    @Test
    public void retroactiveByChargeSignsOncePaidAndVipIsFree() {
        IndexActivity index = startApp();
        SignInActivity screen = openSignIn(index);
        String missed = today.withDayOfMonth(3).toString();
        TextView summary = (TextView) screen.findViewById(R.id.tv_sign_in_summary);
        assertEquals("已连续签到0天 · 本月漏签14天", summary.getText().toString());

        // Not VIP: the day costs a charge, which goes to the recharge screen; unpaid, it stays missed.
        clickDay(screen, missed);
        waitFor(() -> dialog(screen, "SignInRetroactiveDialog") != null);
        View retro = dialog(screen, "SignInRetroactiveDialog").getView();
        // For a user who is not VIP, the retroactive dialog also shows the VIP button.
        assertEquals(View.VISIBLE, retro.findViewById(R.id.btn_sign_in_charge_vip).getVisibility());
        assertEquals("付费补签(6元)", ((Button) retro.findViewById(R.id.btn_sign_in_charge)).getText().toString());
        retro.findViewById(R.id.btn_sign_in_charge).performClick();
        // The pay screen is started on the application rather than on the sign-in screen, so the
        // intent is read from the application's shadow.
        Intent charge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), charge.getComponent().getClassName());
        assertEquals(missed, charge.getStringExtra("signDate"));
        // Types 1 and 2 are tried directly on the manager. The unpaid charge is refused, and the
        // free make-up is refused for a user who is not VIP.
        SignInManager.getInstance().retroactiveSign(missed, 1);
        waitFor(() -> "请先完成补签支付".equals(ShadowToast.getTextOfLatestToast()));
        SignInManager.getInstance().retroactiveSign(missed, 2);
        waitFor(() -> "开通VIP可免费补签".equals(ShadowToast.getTextOfLatestToast()));
        // The recharge is for the fee, whichever amount is picked.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, charge).setup().get();
        waitFor(() -> pay.findViewById(R.id.tv_pay_alipay_btn) != null);
        pay.findViewById(R.id.tv_pay_alipay_btn).performClick();
        // The orders are counted before the row is picked, so the new order sits at index orders
        // in the server's list.
        int orders = RechargeRoutes.orderIds(server).size();
        clickRow(pay, R.id.rv_recharge, 1);
        // The first order is left unpaid, the dialog reports failure, and the day stays unsigned.
        waitAdvancing(() -> text(dialogText(pay, "PayDialog", R.id.tv_loading_name)).equals("充值失败"));
        // The order's fee is 6, the make-up price on the button, although row 1 of the recharge
        // list was picked.
        assertEquals("6", server.list("orders").get(orders).getAsJsonObject().get("fee").getAsString());
        assertNull(user().getAsJsonObject("signIn").getAsJsonObject("days").get(missed));

        // Paid, the day is signed.
        dialogText(pay, "PayDialog", R.id.tv_left_name).performClick();
        // The left button retries the payment. The wait needs two orders beyond the earlier count,
        // and the second of them, at index orders + 1, is the one marked paid.
        waitAdvancing(() -> RechargeRoutes.orderIds(server).size() == orders + 2);
        RechargeRoutes.markPaid(server, RechargeRoutes.orderIds(server).get(orders + 1));
        waitAdvancing(() -> text(dialogText(pay, "PayDialog", R.id.tv_loading_name)).equals("充值成功"));
        // After the success text, the right button closes the dialog. The day's status then
        // becomes the charge make-up status, read from the manager's calendar.
        dialogText(pay, "PayDialog", R.id.tv_right_name).performClick();
        waitFor(() -> SignInManager.EnumSignInStatus.SING_CHARGE_REPLENISHMENT.getStatus().equals(findDay(missed).getSignStatus()));

        // VIP: another day is signed for free and its pack is given.
        String vipDay = today.withDayOfMonth(10).toString();
        // The far end date makes the server user VIP, and the sync carries it into AccountManager.
        user().addProperty("vipEndDate", "2999-12-31");
        ReaderSyncManager.getInstance().sync();
        waitFor(() -> AccountManager.getInstance().isVip());
        // The refresh flag and the forced load make the manager fetch the month again, so the 10th
        // carries the VIP flag.
        SignInManager.getInstance().setRefreshRequired(true);
        SignInManager.getInstance().loadSignInData(true);
        waitFor(() -> findDay(vipDay).isVipSign());
        // The balance is read before the free make-up, so the +20 below is that day's pack.
        int vouchers = user().get("cashCouponCount").getAsInt();
        clickDay(screen, vipDay);
        waitFor(() -> dialog(screen, "SignInRetroactiveDialog") != null);
        retro = dialog(screen, "SignInRetroactiveDialog").getView();
        assertEquals("VIP免费补签", ((Button) retro.findViewById(R.id.btn_sign_in_charge)).getText().toString());
        retro.findViewById(R.id.btn_sign_in_charge).performClick();
        waitFor(() -> SignInManager.EnumSignInStatus.SING_VIP_REPLENISHMENT.getStatus().equals(findDay(vipDay).getSignStatus()));
        assertEquals(vouchers + 20, user().get("cashCouponCount").getAsInt());
        // 14 missed days, less the 3rd (paid) and the 10th (VIP), leave 12. The running count
        // stays 0.
        assertEquals("已连续签到0天 · 本月漏签12天", summary.getText().toString());
    }

    /** The new user's registration gift is claimed and shows its books, each opening its page. */
    @Test
    public void registrationGiftIsClaimedAndShowsItsBooks() {
        // A new user's start opens the gift dialog by itself; claiming it adds 200 vouchers on the
        // server.
        IndexActivity index = startApp();
        waitFor(() -> dialog(index, "GiftReceiveDialog") != null);
        int vouchers = user().get("cashCouponCount").getAsInt();
        dialog(index, "GiftReceiveDialog").getView().findViewById(R.id.btn_receive_details).performClick();
        waitFor(() -> dialog(index, "NoviceReceiveSuccessDialog") != null);
        View novice = dialog(index, "NoviceReceiveSuccessDialog").getView();
        assertEquals("领取成功，200代金券已到账", ((TextView) novice.findViewById(R.id.tv_receive_title)).getText().toString());
        assertEquals(vouchers + 200, user().get("cashCouponCount").getAsInt());

        RecyclerView books = (RecyclerView) novice.findViewById(R.id.rv_receive_list);
        // Waiting for position 2 makes sure at least three rows are bound before rows 0 and 1 are
        // read.
        waitFor(() -> books.findViewHolderForAdapterPosition(2) != null);
        assertEquals("都市至尊医仙", ((TextView) books.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.item_book_name)).getText().toString());
        books.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = shadowOf(index).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // toUri(0) flattens the intent, extras included, so the book's id can be matched anywhere
        // in it.
        assertTrue(page.toUri(0).contains("m1"));

        // The gift is given once.
        GiftDetailLauncher.open("novice1", index);
        waitFor(() -> "礼包已领取或不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(vouchers + 200, user().get("cashCouponCount").getAsInt());
    }

    /**
     * A gift row shows only its own book's cover: a book without one keeps the default cover,
     * also when the cover of the book that its row showed before arrives after a scroll.
     */
    @Test
    public void giftRowsShowOnlyTheirOwnCovers() throws Exception {
        // award is the server's live JSON, so the edits below change what the app receives; kept
        // is a deep copy that the finally block puts back.
        JsonObject award = server.data().getAsJsonObject("registGift").getAsJsonObject("award");
        JsonArray kept = award.getAsJsonArray("popMall").deepCopy();
        JsonArray books = award.getAsJsonArray("popMall");
        // The nanoTime query makes the cover URL new on every run, so no cached bitmap can satisfy
        // it early.
        String cover = server.rootUrl() + "/img/late-cover?" + System.nanoTime();
        books.get(0).getAsJsonObject().addProperty("bookImg", cover);
        // Thirty extra rows of the second book make the list tall enough to scroll the first row's
        // holder onto another book.
        for (int i = 0; i < 30; i++) {
            books.add(kept.get(1));
        }
        CountDownLatch asked = new CountDownLatch(1);
        CompletableFuture<String> answer = new CompletableFuture<>();
        // The route counts down the latch when the cover is requested, then blocks on answer.join
        // until the finally block completes it. The cover therefore arrives only after the scroll.
        server.route("/img/late-cover", call -> {
            asked.countDown();
            return new ReaderServer.Html(answer.join());
        });
        ImageView reused;
        try {
            IndexActivity index = startApp();
            waitFor(() -> dialog(index, "GiftReceiveDialog") != null);
            dialog(index, "GiftReceiveDialog").getView().findViewById(R.id.btn_receive_details).performClick();
            waitFor(() -> dialog(index, "NoviceReceiveSuccessDialog") != null);
            RecyclerView list = (RecyclerView) dialog(index, "NoviceReceiveSuccessDialog").getView().findViewById(R.id.rv_receive_list);
            waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
            RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
            reused = (ImageView) first.itemView.findViewById(R.id.item_book_cover);
            // Proves the first row had already asked for its cover before the scroll. The
            // 30-second limit stops the test if the request never comes.
            assertTrue(asked.await(30, TimeUnit.SECONDS));
            // The first row's cover is still loading when the list is scrolled and its row shows another book.
            list.scrollBy(0, list.getHeight() * 2);
            // A position above 0 shows the same holder now binds a later row.
            assertTrue(first.getAdapterPosition() > 0);
        } finally {
            // Completed in finally, so the blocked server thread is released even when an
            // assertion above fails.
            answer.complete("cover");
            award.add("popMall", kept);
        }
        // The bitmap in the memory cache shows the delayed load has finished. The extra 300 ms
        // lets any late display reach the view.
        waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(cover, ImageLoader.getInstance().getMemoryCache()).isEmpty());
        long settled = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > settled);
        // The reused ImageView must still hold the default cover resource and not the first book's
        // late image.
        assertEquals(R.drawable.rv3_default_cover_ixneren, shadowOf(reused.getDrawable()).getCreatedFromResId());
    }

    /** The side menu's 礼品中心 row shows the waiting registration gift, which is then claimed. */
    @Test
    public void giftCentreRowShowsTheRegistrationGift() {
        // This test checks the side menu's gift row, which appears once the start's own gift check
        // has ended.
        IndexActivity index = startApp();
        // The start's own gift check ends first: a second one sent while it waits would be dropped.
        waitFor(() -> dialog(index, "GiftReceiveDialog") != null);
        index.openSlideMenu();
        ListView rows = (ListView) index.findViewById(R.id.index_slide_menu).findViewById(R.id.slide_ad_list_content);
        // The menu has 9 rows, and the gift row sits at index 7.
        waitFor(() -> rows.getAdapter().getCount() == 9);
        assertEquals("礼品中心", ((TaskCenterInfo) rows.getAdapter().getItem(7)).name);
        // The click passes a view freshly built by the adapter for position 7.
        rows.performItemClick(rows.getAdapter().getView(7, null, rows), 7, 7);
        SignInActivity screen = started(index);
        waitFor(() -> dialog(screen, "GiftReceiveDialog") != null);
        dialog(screen, "GiftReceiveDialog").getView().findViewById(R.id.btn_receive_details).performClick();
        waitFor(() -> dialog(screen, "NoviceReceiveSuccessDialog") != null);
        // The claim is checked on the server: the user record gains registGiftClaimed.
        assertTrue(user().has("registGiftClaimed"));
    }

    /**
     * A newer version shows the update dialog, the shelf ad shows and opens its link, then waits
     * for the next day; the notice strip shows the notices.
     */
    @Test
    public void updateDialogShelfAdAndNotices() {
        // A version code of 2 on the server makes the start offer an update.
        server.data().getAsJsonObject("appVersion").addProperty("versionCode", 2);
        IndexActivity index = startApp();
        waitFor(() -> AppUpdateManager.getInstance().isDialogShowing());
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.0", shadowOf(update).getTitle().toString());
        TextView notice = (TextView) index.findViewById(R.id.index_header_notice);
        waitFor(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals("每日签到领代金券，连签7天奖励翻倍", notice.getText().toString());

        // The shelf ad is queued with it; a tap opens its link.
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> dialog(index, "AdBannerDialog") != null);
        dialog(index, "AdBannerDialog").getView().findViewById(R.id.alert_right_btn).performClick();
        Intent link = shadowOf(index).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.toUri(0).contains("bookstore"));
        // The first screen is destroyed so the next start registers a fresh header and queue.
        started.get(0).pause().stop().destroy();

        // Tapped today, it waits for the next day: the ad arrives but is not shown.
        AtomicBoolean arrived = new AtomicBoolean();
        AdManager.getInstance().addAdListener(new AdManager.AdListener() {
            @Override
            public void onAdsLoaded(String key, int adtype, List<AdBean> adList) {
                // The flag turns true on a type 2 load and stays true when other types arrive
                // later.
                arrived.set(arrived.get() || adtype == 2);
            }

            @Override
            public void onAdsFailed(String key) {
            }

            @Override
            public void onRankBooksLoaded(List<RankBookInfo> list) {
            }
        });
        // The update is offered again on this start; "以后再说" closes it for good.
        ActivityController<IndexActivity> second = mainScreen();
        // The wait proves the ad arrived and the update was offered again, yet no ad dialog was
        // added.
        waitFor(() -> arrived.get() && AppUpdateManager.getInstance().isDialogShowing());
        assertNull(dialog(second.get(), "AdBannerDialog"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the tasks posted to the main thread, so the dismissal takes effect before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppUpdateManager.getInstance().isDialogShowing());
        second.pause().stop().destroy();
        // The version is set back to 1 so the third start is not offered the update.
        server.data().getAsJsonObject("appVersion").addProperty("versionCode", 1);

        // The next day (the day it was shown is yesterday) it shows again.
        PrefsHelper.getInstance().putString("ad_key", "s1#ad_key#" + LocalDate.now().minusDays(1));
        IndexActivity third = mainScreen().get();
        waitFor(() -> dialog(third, "AdBannerDialog") != null);
    }

    /** The make-up dialog that the system recreates (as on a rotation) still charges its day. */
    @Test
    public void retroactiveDialogKeepsItsDayWhenRecreated() {
        IndexActivity index = startApp();
        ScreenLauncher.openSignIn(index);
        ActivityController<SignInActivity> screen = Robolectric.buildActivity(SignInActivity.class,
                shadowOf(index).getNextStartedActivity()).setup();
        waitFor(() -> today.toString().equals(SignInManager.getInstance().getCurrentDateKey()));
        String missed = today.withDayOfMonth(3).toString();
        clickDay(screen.get(), missed);
        waitFor(() -> dialog(screen.get(), "SignInRetroactiveDialog") != null);
        // recreate destroys the activity and builds it again. The fragment manager restores the
        // dialog, whose view appears only after that, hence the wait.
        screen.recreate();
        waitFor(() -> dialog(screen.get(), "SignInRetroactiveDialog").getView() != null);
        dialog(screen.get(), "SignInRetroactiveDialog").getView().findViewById(R.id.btn_sign_in_charge).performClick();
        // The rebuilt dialog still sends the missed day as signDate, read from the application's
        // started intents.
        assertEquals(missed, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("signDate"));
    }

    /**
     * The screen left open into a new month (June 2024 to July 2024): signing shows the new month in
     * the reused cells, each with its own day only: the number shown, no missed mark, the double
     * mark on double days alone.
     */
    @Test
    public void cellsShowTheirOwnDayInANewMonth() {
        IndexActivity index = startApp();
        // Overrides the day that startApp set, before the sign-in screen is opened.
        server.data().getAsJsonObject("signIn").addProperty("today", "2024-06-15");
        ScreenLauncher.openSignIn(index);
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class,
                shadowOf(index).getNextStartedActivity()).setup().get();
        GridView calendar = (GridView) screen.findViewById(R.id.gv_sign_in_calendar);
        // In June 2024, June 1st falls at adapter position 6, after six cells from the month
        // before.
        waitFor(() -> calendar.getChildCount() > 0
                && "2024-06-01".equals(((CalendarInfo) calendar.getAdapter().getItem(6)).getDateKey()));
        // Moving the server to 2024-07-01 before signing makes the sign-in reply carry the new
        // month into the cells already in use.
        server.data().getAsJsonObject("signIn").addProperty("today", "2024-07-01");
        screen.findViewById(R.id.btn_sign_in).performClick();
        // July 1st sits at position 1, after one leading cell, which shows the grid now holds
        // July.
        waitFor(() -> calendar.getChildCount() > 0
                && "2024-07-01".equals(((CalendarInfo) calendar.getAdapter().getItem(1)).getDateKey()));
        for (int i = 0; i < calendar.getChildCount(); i++) {
            // GridView children are only the visible cells, so child i maps to adapter position
            // firstVisible + i.
            CalendarInfo day = (CalendarInfo) calendar.getAdapter().getItem(calendar.getFirstVisiblePosition() + i);
            View cell = calendar.getChildAt(i);
            // ISO date strings compare in date order, so this keeps July days after the 1st. The
            // 1st itself is excluded because it has just been signed.
            if (day.isCurrentMonth() && day.getDateKey().compareTo("2024-07-01") > 0) {
                assertEquals(day.getDateKey(), View.VISIBLE, cell.findViewById(R.id.tv_item_sign_data).getVisibility());
                assertEquals(day.getDateKey(), View.INVISIBLE, cell.findViewById(R.id.iv_sign_in_no_signed).getVisibility());
                // The double mark must show exactly when the day's multiple is at least 2.
                assertEquals(day.getDateKey(), day.getGitfMultiple() >= 2,
                        cell.findViewById(R.id.iv_sign_in_double).getVisibility() == View.VISIBLE);
            }
        }
    }

    /** A closed main screen's header lets go: the next screen's notices and account changes miss it. */
    @Test
    public void closedMainScreenHeaderHearsNoMore() throws Exception {
        TextView notice = (TextView) startApp().findViewById(R.id.index_header_notice);
        waitFor(() -> notice.getVisibility() == View.VISIBLE);
        String shown = text(notice);
        View header = notice;
        // Walks up the parents from the notice text to its IndexHeaderView.
        while (!(header instanceof IndexHeaderView)) {
            header = (View) header.getParent();
        }
        started.get(0).pause().stop().destroy();
        // The first notice is reworded before the next start, whose strip shows the new words.
        JsonArray kept = server.list("ads").deepCopy();
        server.list("ads").get(0).getAsJsonObject().addProperty("title", "公告已更新");
        try {
            TextView next = (TextView) mainScreen().get().findViewById(R.id.index_header_notice);
            waitFor(() -> "公告已更新".equals(text(next)));
        } finally {
            server.data().add("ads", kept);
        }
        // The old screen's notice keeps the text it showed before being destroyed.
        assertEquals(shown, text(notice));
        // The private listeners list is read by reflection to check the destroyed header was
        // removed.
        Field listeners = ReaderSyncManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.get(ReaderSyncManager.getInstance())).contains(header));
    }

    /**
     * Linear search of the manager's current calendar; it returns null when no day has that key.
     */
    private static com.ixneren.readerapi.beans.CalendarInfo findDay(String dateKey) {
        for (com.ixneren.readerapi.beans.CalendarInfo info : SignInManager.getInstance().getSignInData().getCalendar()) {
            if (dateKey.equals(info.getDateKey())) {
                return info;
            }
        }
        return null;
    }
}

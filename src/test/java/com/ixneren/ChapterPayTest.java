/*
 * Drives the chapter-buying flows end to end through the real activities against the server
 * replacement. It checks both the screens' texts and the server's user record. Each test calls
 * start to register the user and fix balances and purchases, then opens a chapter through
 * BookOpener. It follows each started Intent by building the next activity from it and clicks the
 * pay panel's controls. Between steps, the server's balances are changed directly to steer each
 * branch, and lastRecord reads the newest consume record to check what kind of purchase was
 * charged.
 */
package com.ixneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixneren.content.ChapterDownloadManager;
import com.ixneren.content.aidl.DownloadState;
import com.ixneren.reader.ui.DialogPayActivity;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.PayActivity;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.util.AutoBuyManager;
import com.ixneren.reader.ui.util.BookOpener;
import com.ixneren.reader.ui.util.DownloadServiceClient;
import com.ixneren.reader.ui.widget.PayLabelView;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.account.ReaderSyncManager;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.entity.ChapterInfo;
import com.iwanvi.common.utils.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Collections;

/** Buying chapters (a chapter or the whole book, a batch) and the purchase rules. */
public class ChapterPayTest extends AppTest {

    private IndexActivity index;

    /**
     * Looks up the current user on the server by the app's uid; returns null until registration
     * has finished.
     */
    private JsonObject user() {
        return server.findUser(String.valueOf(AccountManager.getInstance().getUid()));
    }

    private void start(int coins, int vouchers) {
        index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Starts the account sync; the wait below needs both a uid in the app and a matching user
        // on the server.
        ReaderSyncManager.getInstance().sync();
        waitFor(() -> AccountManager.getInstance().getUid() > 0 && user() != null);
        // The server is shared by all tests: the user starts with m1_4 and m2 unbought, auto-buy off,
        // not VIP.
        user().addProperty("tbCount", coins);
        user().addProperty("cashCouponCount", vouchers);
        user().add("bought", JsonParser.parseString("{\"m1\":[\"m1_3\"]}"));
        // With autoBuy removed, no book starts with auto-buy on, so the pay panel's own switch-on
        // can be observed later.
        user().remove("autoBuy");
        user().addProperty("vipEndDate", "");
        // The pay panel treats a book as new when it was not the last one it showed.
        PrefsHelper.getInstance().putString("chapter_pay_tag", "");
    }

    /** Waits for the new reader's preset shelf, then takes the book off it. */
    private static void takeOffShelf(String bookId) {
        // Waits first, so that the removal acts on a shelf that already holds the preset books.
        waitFor(() -> BookOpener.getInstance().isOnShelf(bookId));
        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
        book.setBookId(bookId);
        // With the book off the shelf, a later isOnShelf check shows that the purchase put it
        // back.
        AutoBuyManager.getInstance().removeBooks(Collections.singletonList(book), true);
    }

    private static Intent started(Activity from) {
        // peek leaves the Intent in place while polling, and getNext then takes it, so each
        // started activity is consumed exactly once.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the chapter as the shelf does; an unbought one leads to the pay screen. */
    private DialogPayActivity payScreen(String bookId, String chapterId) {
        BookOpener.getInstance().openChapter(index, new ChapterInfo(bookId, chapterId, "", "", null, ""), null);
        Intent pay = started(index);
        // An unbought chapter must lead to the pay dialog rather than to the reader.
        assertEquals(DialogPayActivity.class.getName(), pay.getComponent().getClassName());
        DialogPayActivity activity = Robolectric.buildActivity(DialogPayActivity.class, pay).setup().get();
        // The price is filled in only after the price reply arrives, so an empty price means the
        // panel is not ready yet.
        waitFor(() -> text(activity, R.id.tv_price).length() > 0);
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String readerTitle(Activity from) {
        Intent intent = started(from);
        assertEquals(ReadActivity.class.getName(), intent.getComponent().getClassName());
        // The chapter title shows which chapter the reader actually opened after the purchase.
        return text(Robolectric.buildActivity(ReadActivity.class, intent).setup().get(), R.id.read_chapter_title);
    }

    private JsonObject lastRecord() {
        JsonElement last = null;
        // The last element is the newest record. At least one record must exist, or the call on
        // null after the loop throws.
        for (JsonElement e : server.list("consumeRecords")) {
            last = e;
        }
        return last.getAsJsonObject();
    }

    @Test
    public void buysTheUnboughtChapterFromTheReader() {
        start(500, 100);
        takeOffShelf("m1");
        // m1_3 is bought, so this opens the reader directly; its next-chapter button then reaches
        // the unbought m1_4.
        BookOpener.getInstance().openChapter(index, new ChapterInfo("m1", "m1_3", "九天剑帝", "云中客", null, ""), null);
        Intent readIntent = started(index);
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, readIntent).setup().get();
        reader.findViewById(R.id.read_next_chapter).performClick();
        DialogPayActivity pay = Robolectric.buildActivity(DialogPayActivity.class, started(reader)).setup().get();
        waitFor(() -> text(pay, R.id.tv_price).length() > 0);

        // With 500 coins and 100 vouchers, the single-chapter price of 20 is affordable, so the
        // button offers to buy outright.
        assertEquals("价格: 20铜币", text(pay, R.id.tv_price));
        assertEquals("(单章)", text(pay, R.id.tv_chapter_type));
        assertEquals("余额: 500铜币+100代金券", text(pay, R.id.tv_account_yue));
        assertEquals("立即购买", text(pay, R.id.tv_pay_btn));
        // A book's first pay panel turns auto-buy on at the server; the row turns it off again.
        waitFor(() -> user().has("autoBuy") && user().getAsJsonObject("autoBuy").get("m1").getAsInt() == 1);
        // The server takes the flag before the panel hears back; the row toggles what the panel shows.
        waitFor(() -> shadowOf(((ImageView) pay.findViewById(R.id.iv_auto_buy)).getDrawable()).getCreatedFromResId()
                == R.drawable.icon_pay_auto_buy_selected);
        pay.findViewById(R.id.ll_auto_buy).performClick();
        // Waiting on the server's value confirms the toggle reached the server before the purchase
        // is made.
        waitFor(() -> user().getAsJsonObject("autoBuy").get("m1").getAsInt() == 0);

        pay.findViewById(R.id.tv_pay_btn).performClick();
        assertEquals("第四章 夜访来客", readerTitle(pay));
        assertTrue(ShadowToast.showedToast("购买成功,已加入书架！"));
        // 500 - 20 = 480: the whole price came out of coins.
        assertEquals(480, user().get("tbCount").getAsInt());
        assertEquals("20", lastRecord().get("charge").getAsString());
        // Flag "0" marks a single-chapter purchase; the other tests see "1" for a whole book and
        // "2" for a batch.
        assertEquals("0", lastRecord().get("bookBuyTypeFlag").getAsString());
        // The purchase put m1 back on the shelf that takeOffShelf had emptied of it.
        assertTrue(BookOpener.getInstance().isOnShelf("m1"));
    }

    @Test
    public void buysABatchWhoseDownloadBuysNothingAndVipReadsTheRest() {
        // Robolectric runs no services: bindService is handed the service's binder as the system would.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), ChapterDownloadManager.class);
        // setupService creates the service and runs its onCreate, so the binder it returns from
        // onBind is the service's real one.
        ChapterDownloadManager service = Robolectric.setupService(ChapterDownloadManager.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RuntimeEnvironment.getApplication(), ChapterDownloadManager.class), service.onBind(bind));
        start(500, 100);
        // m1_3 unbought too: the batch buys one chapter, the download leaves the other.
        user().add("bought", new JsonObject());
        takeOffShelf("m1");
        // Opening the unbought m1_4 brings up the pay panel; the batch button then shows the
        // options list.
        DialogPayActivity pay = payScreen("m1", "m1_4");
        pay.findViewById(R.id.tv_batch_pay).performClick();
        // The options list only appears after the batch button is clicked, so the test waits for
        // it before casting.
        waitFor(() -> pay.findViewById(R.id.rv_pay_chapter) != null);
        RecyclerView options = (RecyclerView) pay.findViewById(R.id.rv_pay_chapter);
        waitFor(() -> options.findViewHolderForAdapterPosition(1) != null);
        assertEquals("500铜币+100代金券", text(pay, R.id.tv_pay_copper));
        // Two options: row 0 for the next chapter and row 1 for all unbought chapters.
        assertEquals(2, options.getAdapter().getItemCount());
        PayLabelView all = (PayLabelView) options.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.plv_label);
        assertEquals("全部未购(2)章", all.getTextView().getText().toString());

        // The server takes its own balance: short there, it refuses with its message.
        user().addProperty("tbCount", 0);
        user().addProperty("cashCouponCount", 15);
        // The panel still shows the old balance and offers the purchase; the refusal comes from
        // the server's own check.
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> "余额不足，请充值".equals(ShadowToast.getTextOfLatestToast()));
        // Vouchers still at 15 show the refused order took nothing.
        assertEquals(15, user().get("cashCouponCount").getAsInt());

        // "后1章": 20 coins for m1_3, with auto-buy on (the book's first pay panel turned it on).
        user().addProperty("tbCount", 500);
        // Waits until the panel's automatic switch-on has reached the server, so the later steps
        // run with auto-buy on.
        waitFor(() -> user().has("autoBuy") && user().getAsJsonObject("autoBuy").get("m1").getAsInt() == 1);
        options.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("第三章 木剑断石", readerTitle(pay));
        assertEquals(480, user().get("tbCount").getAsInt());
        // Flag "2" marks the batch purchase.
        assertEquals("2", lastRecord().get("bookBuyTypeFlag").getAsString());
        assertTrue(BookOpener.getInstance().isOnShelf("m1"));
        // The download buys nothing: the unbought m1_4 is left out.
        waitFor(() -> DownloadServiceClient.getInstance().getDownloadState("m1") != null
                && DownloadServiceClient.getInstance().getDownloadState("m1").getState() == DownloadState.FINISHED);
        // The count is read only once the state is FINISHED, so it is final.
        assertEquals(3, DownloadServiceClient.getInstance().getDownloadState("m1").getDownloadedCount());
        assertEquals(480, user().get("tbCount").getAsInt());

        // Short of coins for auto-buy, a VIP whose end date has passed gets the pay screen; once VIP
        // is bought there, m1_4 opens without buying, though auto-buy is on and the coins suffice.
        user().addProperty("tbCount", 10);
        user().addProperty("vipEndDate", LocalDate.now().minusDays(1).toString());
        DialogPayActivity rest = payScreen("m1", "m1_4");
        // The VIP button starts another activity, and this screen waits for its result.
        rest.findViewById(R.id.tv_accept_vip_btn).performClick();
        Intent vip = started(rest);
        // The server is changed while the VIP screen is open: coins go back to 480 and VIP runs
        // for another 30 days.
        user().addProperty("tbCount", 480);
        user().addProperty("vipEndDate", LocalDate.now().plusDays(30).toString());
        // A cancelled result still makes the panel check again, and the server now reports the
        // user as VIP.
        shadowOf(rest).receiveResult(vip, Activity.RESULT_CANCELED, null);
        assertEquals("第四章 夜访来客", readerTitle(rest));
        // Still 480 even with auto-buy on and enough coins: reading as VIP cost nothing.
        assertEquals(480, user().get("tbCount").getAsInt());
    }

    @Test
    public void purchaseRules() {
        // Whole book, exactly enough: 10 coins are taken first, then 20 vouchers.
        start(10, 20);
        // The panel for m2 shows a whole-book price of 30.
        DialogPayActivity whole = payScreen("m2", "m2_3");
        assertEquals("(整本)", text(whole, R.id.tv_chapter_type));
        assertEquals("价格: 30铜币", text(whole, R.id.tv_price));
        assertFalse(whole.findViewById(R.id.ll_auto_buy).isShown());
        whole.findViewById(R.id.tv_pay_btn).performClick();
        assertEquals("第三章 妙手回春", readerTitle(whole));
        // 10 coins + 20 vouchers = 30 exactly, so both balances end at zero.
        assertEquals(0, user().get("tbCount").getAsInt());
        assertEquals(0, user().get("cashCouponCount").getAsInt());
        // Flag "1" marks the whole-book purchase, and cashCoupon records the 20 vouchers spent.
        assertEquals("1", lastRecord().get("bookBuyTypeFlag").getAsString());
        assertEquals("20", lastRecord().get("cashCoupon").getAsString());

        // Not enough: recharge first; back with less than the price it only says so, back with
        // exactly the price in coins and vouchers it buys (coins first).
        DialogPayActivity single = payScreen("m1", "m1_4");
        // Both balances are now zero, so the 20-coin chapter cannot be afforded and the button
        // offers recharge-and-buy.
        assertEquals("余额不足，充值并购买", text(single, R.id.tv_pay_btn));
        single.findViewById(R.id.tv_pay_btn).performClick();
        // The click starts PayActivity right away, so the Intent is read without waiting.
        Intent recharge = shadowOf(single).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), recharge.getComponent().getClassName());
        // 19 coins are one short of 20, so returning from recharge must only show the toast.
        user().addProperty("tbCount", 19);
        shadowOf(single).receiveResult(recharge, Activity.RESULT_OK, null);
        waitFor(() -> "余额不足,请充值".equals(ShadowToast.getTextOfLatestToast()));
        // Still 19: nothing was charged.
        assertEquals(19, user().get("tbCount").getAsInt());
        single.findViewById(R.id.tv_pay_btn).performClick();
        recharge = shadowOf(single).getNextStartedActivity();
        user().addProperty("tbCount", 16);
        // 16 coins + 4 vouchers = 20, exactly the price, so this return buys the chapter.
        user().addProperty("cashCouponCount", 4);
        shadowOf(single).receiveResult(recharge, Activity.RESULT_OK, null);
        assertEquals("第四章 夜访来客", readerTitle(single));
        // Both at zero: the 16 coins went first and the 4 vouchers covered the rest.
        assertEquals(0, user().get("tbCount").getAsInt());
        assertEquals(0, user().get("cashCouponCount").getAsInt());

        // The batch panel: back from a recharge that is still short of the batch's price, it only
        // says so.
        user().add("bought", new JsonObject());
        // With bought cleared, m1_3 is unbought again, so it reaches the pay panel and the batch
        // button has chapters to list.
        DialogPayActivity batch = payScreen("m1", "m1_3");
        batch.findViewById(R.id.tv_batch_pay).performClick();
        waitFor(() -> batch.findViewById(R.id.rv_pay_chapter) != null);
        // With a zero balance, the first batch row cannot be paid, so clicking it starts a
        // recharge instead.
        clickRow(batch, R.id.rv_pay_chapter, 0);
        recharge = shadowOf(batch).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), recharge.getComponent().getClassName());
        // 15 coins still fall short of the row's price.
        user().addProperty("tbCount", 15);
        // Clears earlier toasts that carried the same text, so the wait below only passes on a new
        // one.
        ShadowToast.reset();
        shadowOf(batch).receiveResult(recharge, Activity.RESULT_OK, null);
        waitFor(() -> "余额不足,请充值".equals(ShadowToast.getTextOfLatestToast()));
        // Unchanged at 15: returning short from the batch recharge charged nothing.
        assertEquals(15, user().get("tbCount").getAsInt());
    }
}

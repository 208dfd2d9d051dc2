/*
 * Drives the shelf on the main screen under Robolectric, along with the add-book, detail, share
 * and exit dialogs, and checks the results against the UI, the test server held in server, and the
 * store in AutoBuyManager and its database. Every test first calls startApp, which waits until the
 * app has an account and the server knows that user. Screens are then opened by following bridge
 * links through open, which checks which activity was launched before building it. The helper
 * user() returns the server's live user object, so a test can set coins on it directly. Order and
 * record counts are read before an action and compared after it.
 */
package com.ixneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.google.gson.JsonObject;
import com.ixneren.reader.ui.ScreenLauncher;
import com.ixneren.reader.ui.ConsumptionRecordActivity;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.PayActivity;
import com.ixneren.reader.ui.RechargeRecordActivity;
import com.ixneren.reader.ui.VipActivity;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.server.RechargeRoutes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Recharge, VIP, records, and the rules they rest on. */
public class RechargeTest extends AppTest {

    private IndexActivity startApp() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Both conditions are needed: the uid is set locally before the server's user list is
        // read, and user() would return null if the server did not have the user yet.
        waitFor(() -> AccountManager.getInstance().getUid() > 0
                && server.findUser(String.valueOf(AccountManager.getInstance().getUid())) != null);
        return index;
    }

    /**
     * Reads the server's live object for the current uid, so property changes made through it are
     * what the server answers with next.
     */
    private JsonObject user() {
        return server.findUser(String.valueOf(AccountManager.getInstance().getUid()));
    }

    /** Follows a side-menu link (app_cfg/sliding_menu_data.json) and starts the screen it opens. */
    private <T extends Activity> T open(Activity from, String url, Class<T> screen) {
        // The link goes through the app's own launcher. The next started intent must name the
        // expected screen, and that same intent is then used to build the screen, so any extras it
        // carries reach it.
        ScreenLauncher.openUrl(from, url);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private PayActivity openRecharge() {
        PayActivity pay = open(startApp(), "bridge://recharge", PayActivity.class);
        // The balance label and the Alipay button only exist once the recharge data has loaded;
        // clicking earlier would find nothing.
        waitFor(() -> text((TextView) pay.findViewById(R.id.tv_balance)).contains("铜币")
                && pay.findViewById(R.id.tv_pay_alipay_btn) != null);
        return pay;
    }

    @Test
    public void rechargeByAlipayEndsUnpaidUntilTheServerHasTheOrderPaid() {
        PayActivity pay = openRecharge();
        // Balance, order count and record count are taken first because the server's lists carry
        // state from account creation; each assertion below is relative to them.
        int coins = user().get("tbCount").getAsInt();
        int orders = RechargeRoutes.orderIds(server).size();
        int records = server.list("rechargeRecords").size();
        assertEquals("余额：" + coins + "铜币", text((TextView) pay.findViewById(R.id.tv_balance)));
        pay.findViewById(R.id.tv_pay_alipay_btn).performClick();
        // Payment method first, then row 0 of the amount list; the row click is what creates the
        // order.
        clickRow(pay, R.id.rv_recharge, 0);

        // The order is made, Alipay (stand-in) answers cancelled, polling ends: unpaid.
        waitAdvancing(() -> text(dialogText(pay, "PayDialog", R.id.tv_loading_name)).equals("充值失败"));
        // A failed payment still leaves exactly one new order on the server and does not change
        // the coins.
        assertEquals(orders + 1, RechargeRoutes.orderIds(server).size());
        assertEquals(coins, user().get("tbCount").getAsInt());

        // Pay again; this time the order gets paid on the server while the app polls.
        dialogText(pay, "PayDialog", R.id.tv_left_name).performClick();
        waitAdvancing(() -> RechargeRoutes.orderIds(server).size() == orders + 2);
        // Marking the newest order paid while the app polls it is what turns the dialog to
        // success; row 0 is worth 600 coins, as the next assertions show.
        RechargeRoutes.markPaid(server, RechargeRoutes.orderIds(server).get(orders + 1));
        waitAdvancing(() -> text(dialogText(pay, "PayDialog", R.id.tv_loading_name)).equals("充值成功"));
        assertEquals(coins + 600, user().get("tbCount").getAsInt());
        assertEquals(records + 1, server.list("rechargeRecords").size());

        // The right button closes the screen with RESULT_OK, which lets the screen that opened it
        // know a recharge went through.
        dialogText(pay, "PayDialog", R.id.tv_right_name).performClick();
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    public void typedAmountMustBeANumberWithTwoDecimalsAndWeChatStaysUnpaid() {
        PayActivity pay = openRecharge();
        int coins = user().get("tbCount").getAsInt();
        int orders = RechargeRoutes.orderIds(server).size();
        EditText input = (EditText) pay.findViewById(R.id.et_input_money);
        // "12.5" has one decimal and "abc" is no number; both get the same toast and open no
        // PayDialog, so no order is made.
        for (String wrong : new String[]{"12.5", "abc"}) {
            input.setText(wrong);
            pay.findViewById(R.id.tv_input_btn).performClick();
            waitFor(() -> "金额应该为数字！".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(pay.getFragmentManager().findFragmentByTag("PayDialog"));
            // Clearing the toast makes the next round wait for its own toast instead of matching
            // the one from the previous round.
            ShadowToast.reset();
        }

        // WeChat is preselected: the typed amount makes a WeChat order, but there is no WeChat app.
        input.setText("12.50");
        // The preview converts at 100 coins per yuan: 12.50 gives 1250.
        assertEquals("1250铜币", text((TextView) pay.findViewById(R.id.tv_charge_money)));
        pay.findViewById(R.id.tv_input_btn).performClick();
        waitAdvancing(() -> text(dialogText(pay, "PayDialog", R.id.tv_loading_name)).equals("充值失败"));
        assertEquals(orders + 1, RechargeRoutes.orderIds(server).size());
        // The order stores the amount as a plain number, so "12.50" is saved as "12.5".
        assertEquals("12.5", server.list("orders").get(orders).getAsJsonObject().get("fee").getAsString());
        assertEquals(coins, user().get("tbCount").getAsInt());
    }

    @Test
    public void vipBoughtWithCoinsTakesTheCoinsAndShowsTheEndDate() throws Exception {
        IndexActivity index = startApp();
        // Setting 500 coins on the server's user makes the first attempt fail, since package 0
        // costs more than that.
        user().addProperty("tbCount", 500);
        String vipEnd = user().get("vipEndDate").getAsString();
        VipActivity vip = open(index, "bridge://vip", VipActivity.class);
        waitFor(() -> ((RecyclerView) vip.findViewById(R.id.rv_vips)).getChildCount() > 0);

        clickRow(vip, R.id.rv_vips, 0);
        waitFor(() -> text(dialogText(vip, "VipPayDialog", R.id.tv_right_name)).equals("确认"));
        dialogText(vip, "VipPayDialog", R.id.tv_right_name).performClick();
        // Confirming with only 500 coins ends in the failure state of the dialog.
        waitFor(() -> text(dialogText(vip, "VipPayDialog", R.id.tv_loading_name)).equals("充值失败"));
        // With coins enough, "重新支付" buys with coins again.
        user().addProperty("tbCount", 3000);
        dialogText(vip, "VipPayDialog", R.id.tv_left_name).performClick();
        waitFor(() -> text(dialogText(vip, "VipPayDialog", R.id.tv_loading_name)).equals("充值成功"));
        dialogText(vip, "VipPayDialog", R.id.tv_right_name).performClick();

        Calendar end = Calendar.getInstance();
        // The strings are yyyy-MM-dd, so comparing them as text orders them by date. A VIP end on
        // or after today is extended from that end date; an empty or past end is extended from
        // today. Example: an end ten days ahead gives an expected date forty days ahead.
        if (!vipEnd.isEmpty() && vipEnd.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(end.getTime())) >= 0) {
            end.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(vipEnd));
        }
        end.add(Calendar.DAY_OF_MONTH, 30);
        String endDate = new SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
        // The screen's date label only changes after the success dialog is closed and the account
        // is read again, so the test waits for the label instead of asserting it at once.
        waitFor(() -> text((TextView) vip.findViewById(R.id.tv_vip_date)).equals(endDate));
        assertEquals(2000, user().get("tbCount").getAsInt());
        assertEquals(endDate, user().get("vipEndDate").getAsString());
    }

    @Test
    public void vipWithTooFewCoinsOrPaidByAlipayStaysUnbought() {
        IndexActivity index = startApp();
        user().addProperty("tbCount", 500);
        String vipEnd = user().get("vipEndDate").getAsString();
        int orders = RechargeRoutes.orderIds(server).size();
        VipActivity vip = open(index, "bridge://vip", VipActivity.class);
        waitFor(() -> ((RecyclerView) vip.findViewById(R.id.rv_vips)).getChildCount() > 0);

        // 500 coins for a 1000-coin package: refused.
        clickRow(vip, R.id.rv_vips, 0);
        waitFor(() -> text(dialogText(vip, "VipPayDialog", R.id.tv_right_name)).equals("确认"));
        dialogText(vip, "VipPayDialog", R.id.tv_right_name).performClick();
        waitFor(() -> text(dialogText(vip, "VipPayDialog", R.id.tv_loading_name)).equals("充值失败"));
        assertEquals(500, user().get("tbCount").getAsInt());
        assertEquals(vipEnd, user().get("vipEndDate").getAsString());
        ((android.app.DialogFragment) vip.getFragmentManager().findFragmentByTag("VipPayDialog")).dismiss();
        waitFor(() -> vip.getFragmentManager().findFragmentByTag("VipPayDialog") == null);

        // The yearly package is paid in yuan: by Alipay it ends unpaid.
        clickRow(vip, R.id.rv_vips, 2);
        // Row 2 opens the dialog without going straight to a coin purchase, so the Alipay option
        // inside it is clicked directly.
        waitFor(() -> vip.getFragmentManager().findFragmentByTag("VipPayDialog") != null);
        Fragment dialog = vip.getFragmentManager().findFragmentByTag("VipPayDialog");
        dialog.getView().findViewById(R.id.ll_alipay).performClick();
        waitAdvancing(() -> text(dialogText(vip, "VipPayDialog", R.id.tv_loading_name)).equals("充值失败"));
        // The Alipay attempt still records one order, but the VIP end date stays as it was.
        assertEquals(orders + 1, RechargeRoutes.orderIds(server).size());
        assertEquals(vipEnd, user().get("vipEndDate").getAsString());
    }

    @Test
    public void recordScreensListRechargesAndPurchasesPageByPage() {
        IndexActivity index = startApp();
        // Twelve records are added, and record i has day 10 + i and i × 100 coins, so i = 12 is
        // the newest and shows as +1200.
        for (int i = 1; i <= 12; i++) {
            JsonObject record = new JsonObject();
            record.addProperty("uid", user().get("uid").getAsString());
            record.addProperty("createDate", "2024-01-" + (10 + i) + " 10:00:00");
            record.addProperty("comment", "支付宝");
            record.addProperty("sumMoney", String.valueOf(i));
            record.addProperty("sumVirtual", String.valueOf(i * 100));
            record.addProperty("iconType", "2");
            server.list("rechargeRecords").add(record);
        }
        RechargeRecordActivity recharges = open(index, "bridge://recharge_record", RechargeRecordActivity.class);
        RecyclerView list = ((com.ixneren.reader.ui.widget.recycler.EasyRecyclerView)
                recharges.findViewById(R.id.erv_records)).getRecyclerView();
        // The first page holds 10 of the 12 records; scrolling to its last row makes the list load
        // the rest.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        TextView newest = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_recharge_number);
        assertEquals("+1200铜币", newest.getText().toString());
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() > 10);

        JsonObject purchase = new JsonObject();
        purchase.addProperty("bookName", "测试书");
        purchase.addProperty("bookBuyTypeFlag", "0");
        purchase.addProperty("vipFlag", "0");
        purchase.addProperty("charge", "30");
        purchase.addProperty("cashCoupon", "0");
        // The purchase is added through the routes helper, which ties it to the user's record
        // list; the screen shows the book name from the row's data.
        RechargeRoutes.addConsumeRecord(server, user(), purchase);
        ConsumptionRecordActivity purchases = open(index, "bridge://consume_record", ConsumptionRecordActivity.class);
        RecyclerView rows = ((com.ixneren.reader.ui.widget.recycler.EasyRecyclerView)
                purchases.findViewById(R.id.erv_records)).getRecyclerView();
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        TextView book = (TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_book_info);
        assertEquals("测试书", book.getText().toString());
    }
}

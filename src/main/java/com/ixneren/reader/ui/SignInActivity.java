/*
 * Shows the month's sign-in calendar and drives the sign-in button from SignInManager's shared
 * state. onCreate wires up the grid and the button, registers this screen as a listener and asks
 * for data; onSignInData then redraws the calendar, the summary and the button from the data and
 * from the manager's sign-in and reservation statuses. Button and day clicks either call the
 * manager or open dialogs. Results come back as messages to getMessageHandler, which opens the
 * success dialog or passes gift info to whichever dialog is open. The listener added in onCreate
 * is removed in onDestroy.
 */
package com.ixneren.reader.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.adapter.SignInDateAdapter;
import com.ixneren.reader.ui.dialog.SignInReservationDialog;
import com.ixneren.reader.ui.dialog.SignInRetroactiveDialog;
import com.ixneren.reader.ui.dialog.SignInSuccessDialog;
import com.ixneren.reader.ui.util.GiftDetailLauncher;
import com.ixneren.reader.ui.util.SignInManager;
import com.ixneren.reader.ui.util.SignInManager.EnumSignInStatus;
import com.ixneren.readerapi.beans.CalendarInfo;
import com.ixneren.readerapi.beans.SignInData;
import com.iwanvi.common.activity.SlidingBackActivity;

/**
 * 每日签到: the month's calendar, the sign-in button (sign today, then book tomorrow's pack) and
 * the retroactive sign of a missed day.
 */
public class SignInActivity extends SlidingBackActivity implements SignInManager.OnSignInListener {

    private GridView calendarView;
    private TextView summaryView;
    private Button signInButton;
    private SignInDateAdapter adapter;

    /**
     * Kept so that a later MSG_RESERVATION can find the dialog that is showing and give it the
     * gift info.
     */
    private SignInSuccessDialog successDialog;
    private SignInReservationDialog reservationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        setTitle(R.string.txt_sign_in_title);
        summaryView = (TextView) findViewById(R.id.tv_sign_in_summary);
        signInButton = (Button) findViewById(R.id.btn_sign_in);
        calendarView = (GridView) findViewById(R.id.gv_sign_in_calendar);
        adapter = new SignInDateAdapter(this);
        calendarView.setAdapter(adapter);
        calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDayClicked(adapter.getItem(position));
            }
        });
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignInClicked();
            }
        });
        // Registered before the first load, so an answer delivered to listeners can reach
        // onSignInData.
        SignInManager.getInstance().addSignInListener(this);
        SignInManager.getInstance().loadSignInData(false);
        // Only the presence of the gift extra matters; its value is never read.
        if (getIntent().getStringExtra("gift") != null) {
            GiftDetailLauncher.checkRegistGift(this); // 礼品中心: the waiting registration gift
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs right after onCreate, so the first opening asks twice, once with false and
        // once with true.
        SignInManager.getInstance().loadSignInData(true);
    }

    @Override
    protected void onDestroy() {
        SignInManager.getInstance().removeSignInListener(this);
        super.onDestroy();
    }

    @Override
    public void onSignInData(SignInData data) {
        // A null answer leaves the screen as it was.
        if (data == null) {
            return;
        }
        adapter.setData(data.getCalendar());
        adapter.notifyDataSetChanged();
        summaryView.setText(getString(R.string.txt_sign_in_summary, data.getTotalSignDay(), data.getUnSignDay()));
        // Three button states: not signed today gives the sign-now text; signed with the
        // reservation status still SING_NO gives the reserve-now text; any other reservation
        // status gives a disabled reserved button.
        if (!isSignedToday()) {
            signInButton.setText(R.string.txt_sign_in_now);
            signInButton.setEnabled(true);
        } else if (EnumSignInStatus.SING_NO.getStatus().equals(SignInManager.getInstance().getReservationStatus())) {
            signInButton.setText(R.string.txt_sign_in_reservation_now);
            signInButton.setEnabled(true);
        } else {
            signInButton.setText(R.string.txt_sign_in_reserved);
            signInButton.setEnabled(false);
        }
    }

    /**
     * Today counts as signed unless the status is SING_NO or SING_RESERVATION_NO, so any other
     * value counts as signed. A null status counts as signed too, because neither equals check
     * matches null.
     */
    private boolean isSignedToday() {
        String status = SignInManager.getInstance().getSignInStatus();
        return !EnumSignInStatus.SING_NO.getStatus().equals(status)
                && !EnumSignInStatus.SING_RESERVATION_NO.getStatus().equals(status);
    }

    /**
     * Follows the button state set in onSignInData: before signing, a click signs; after signing,
     * it opens the reservation dialog. A disabled button gets no click.
     */
    private void onSignInClicked() {
        if (!isSignedToday()) {
            SignInManager.getInstance().doSignIn();
        } else {
            reservationDialog = SignInReservationDialog.newInstance();
            reservationDialog.show(this);
        }
    }

    /**
     * A missed day of this month (before today, not signed) opens the retroactive sign.
     */
    private void onDayClicked(CalendarInfo info) {
        // Date keys are compared as strings, so this depends on them having a fixed-width form
        // that sorts in date order. Today and later days never open the dialog. For example, a
        // current-month day before today whose status is SING_NO opens it.
        if (info != null && info.isCurrentMonth()
                && info.getDateKey().compareTo(SignInManager.getInstance().getCurrentDateKey()) < 0
                && (EnumSignInStatus.SING_NO.getStatus().equals(info.getSignStatus())
                || EnumSignInStatus.SING_RESERVATION_NO.getStatus().equals(info.getSignStatus()))) {
            SignInRetroactiveDialog.newInstance(info).show(this);
        }
    }

    @Override
    protected Handler getMessageHandler() {
        // Each call builds a handler on the main looper, so the dialogs are created and checked on
        // the UI thread.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SignInManager.MSG_SIGN_IN:
                        // Today's sign-in done: the reward, and tomorrow's packs to book.
                        if ("sign".equals(msg.obj)) {
                            successDialog = SignInSuccessDialog.newInstance();
                            successDialog.show(SignInActivity.this);
                        }
                        break;
                    case SignInManager.MSG_RESERVATION:
                        // Only one dialog gets the gift info: the success dialog when it is
                        // showing, otherwise the reservation dialog. When neither is showing, the
                        // message is dropped.
                        if (successDialog != null && successDialog.isShowing()) {
                            successDialog.showGiftInfo(msg.arg1);
                        } else if (reservationDialog != null && reservationDialog.isShowing()) {
                            reservationDialog.showGiftInfo(msg.arg1);
                        }
                        break;
                    case 4136:
                        // Back from buying VIP for a missed day: sign it again for free.
                        Bundle bundle = (Bundle) msg.obj;
                        // obj must be a Bundle here, or the cast throws; a missing signDate key
                        // passes null.
                        SignInManager.getInstance().retroactiveSign(bundle.getString("signDate"), 2);
                        break;
                }
            }
        };
    }
}

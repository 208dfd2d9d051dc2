/*
 * Shows one buying panel in a fragment slot and can swap it in place. On first creation the panel
 * kind comes from the intent; after a re-creation the fragment manager has already restored the
 * panel, so it is looked up instead of made again, and the title row is set to match. Results from
 * the VIP and recharge screens go to whichever panel is current.
 */
package com.ixneren.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.base.BaseLoadingFragment;
import com.ixneren.reader.ui.base.BatchPayDialog;
import com.ixneren.reader.ui.base.ChapterPayDialog;
import com.iwanvi.common.activity.LoadingActivity;

/**
 * Hosts one of the buying panels: the chapter / whole-book panel (ChapterPayDialog) or the batch
 * panel (BatchPayDialog), as the intent's "panel" extra says. The intent's extras ("bookId",
 * "chapterId") are the panel's arguments. The recharge (request 200) and VIP (request 100) screens
 * that a panel opens report back here, and the panel then checks the account again.
 */
public class DialogPayActivity extends LoadingActivity {

    /**
     * Anything other than PANEL_BATCH, including a missing extra, opens the chapter panel.
     */
    public static final String EXTRA_PANEL = "panel";
    public static final String PANEL_CHAPTER = "chapter";
    public static final String PANEL_BATCH = "batch";

    /**
     * onActivityResult reacts only to these two codes; other results just go to super.
     */
    private static final int REQUEST_VIP = 100;
    private static final int REQUEST_RECHARGE = 200;

    private TextView titleText;
    private TextView batchButton;
    /**
     * The panel now in fl_pay_panel; it is found again after re-creation so results still reach
     * it.
     */
    private BaseLoadingFragment panel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dialog_pay_layout);
        titleText = (TextView) findViewById(R.id.tv_pay_title);
        batchButton = (TextView) findViewById(R.id.tv_batch_pay);
        batchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(PANEL_BATCH);
            }
        });
        // A restored activity already has its fragment back, and making a new one here would
        // replace the panel the user had.
        if (savedInstanceState == null) {
            showPanel(getIntent().getStringExtra(EXTRA_PANEL));
        } else {
            // instanceof is false for a null result, so without a panel the chapter title shows.
            panel = (BaseLoadingFragment) getSupportFragmentManager().findFragmentById(R.id.fl_pay_panel);
            showTitle(panel instanceof BatchPayDialog);
        }
    }

    /**
     * The batch panel for PANEL_BATCH; the chapter panel otherwise. From the chapter panel the
     * title row offers the batch panel of the same book.
     */
    private void showPanel(String which) {
        boolean batch = PANEL_BATCH.equals(which);
        panel = batch ? new BatchPayDialog() : new ChapterPayDialog();
        // Copies the extras so the panel's arguments do not share the intent's Bundle; with no
        // extras the panel gets an empty Bundle.
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        panel.setArguments(args);
        // replace removes the current panel, so the batch button swaps the chapter panel out; the
        // change is not added to the back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_pay_panel, panel).commit();
        showTitle(batch);
    }

    private void showTitle(boolean batch) {
        titleText.setText(batch ? R.string.txt_batch_pay_title : R.string.txt_chapter_pay_title);
        // The batch button is hidden on the batch panel, where it would only open the same panel
        // again.
        batchButton.setVisibility(batch ? View.GONE : View.VISIBLE);
    }

    /**
     * The panels ask the server for the account either way, so the result code is not needed
     * (the VIP screen may close without RESULT_OK even after a purchase).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RECHARGE) {
            // Each panel type has its own checkRechargeResult, reached through these casts; with
            // neither panel present nothing happens.
            if (panel instanceof ChapterPayDialog) {
                ((ChapterPayDialog) panel).checkRechargeResult();
            } else if (panel instanceof BatchPayDialog) {
                ((BatchPayDialog) panel).checkRechargeResult();
            }
        } else if (requestCode == REQUEST_VIP) {
            if (panel instanceof ChapterPayDialog) {
                ((ChapterPayDialog) panel).checkVipResult();
            } else if (panel instanceof BatchPayDialog) {
                ((BatchPayDialog) panel).checkVipResult();
            }
        }
    }
}

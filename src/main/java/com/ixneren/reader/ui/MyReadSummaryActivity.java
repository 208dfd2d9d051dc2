/*
 * Fetches the user's reading summary in a background task while a loading state shows, then fills
 * the layout's text views and adds one row per book type and per hour. The task returns either a
 * ReadSummary or the error's message as a plain Object, and onPostExecute tells them apart by
 * type. The nested classes only carry the server's values, and their lists start empty.
 */
package com.ixneren.reader.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.readerapi.network.AccountApi;
import com.iwanvi.common.activity.SlidingBackActivity;
import com.iwanvi.common.executor.TaskExecutor;
import com.iwanvi.common.network.ErrorMsgException;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的阅读 (bridge "read_summary"): the user's reading summary from the server: days, hours,
 * books read and finished, the share of readers passed, the share of each book type and the
 * average reading time at each hour of the day.
 */
public class MyReadSummaryActivity extends SlidingBackActivity {

    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_read_summary_layout);
        setTitle(R.string.help_summary_title);
        messageView = (TextView) findViewById(R.id.summary_message);
        showLoading();
        // Object is the result type so that one return value can carry either the summary or an
        // error text.
        TaskExecutor.getInstance().execute(new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    return AccountApi.fetchReadSummary();
                } catch (ErrorMsgException e) {
                    // On failure the exception's message becomes the result, and it is shown in
                    // place of the summary.
                    return e.getMessage();
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // The loading state is dismissed on both outcomes before anything is shown.
                dismissLoading();
                if (result instanceof ReadSummary) {
                    showSummary((ReadSummary) result);
                } else {
                    // Any result other than a ReadSummary is treated as the error text and cast to
                    // String.
                    messageView.setText((String) result);
                    messageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showSummary(ReadSummary summary) {
        ((TextView) findViewById(R.id.summary_read_days)).setText(getString(R.string.help_summary_days, summary.readDays));
        ((TextView) findViewById(R.id.summary_read_hours)).setText(getString(R.string.help_summary_hours, summary.readHours));
        ((TextView) findViewById(R.id.summary_read_books)).setText(getString(R.string.help_summary_books, summary.readBooks, summary.readOverBooks));
        ((TextView) findViewById(R.id.summary_top_percent)).setText(getString(R.string.help_summary_top, summary.topPercent));
        LinearLayout types = (LinearLayout) findViewById(R.id.summary_types);
        // Each type and each hour becomes one appended row in list order; an empty list adds
        // nothing, and each call adds to whatever rows the layouts already hold.
        for (ReadTypeData type : summary.typeDataList) {
            types.addView(createRow(getString(R.string.help_summary_type, type.typeName, type.percent)));
        }
        LinearLayout times = (LinearLayout) findViewById(R.id.summary_times);
        for (ReadTimeData time : summary.timeDataList) {
            // For example hour 21 with avgTime 35.5 passes both values unchanged into the
            // help_summary_time format; no unit conversion happens here.
            times.addView(createRow(getString(R.string.help_summary_time, time.hour, time.avgTime)));
        }
    }

    private TextView createRow(String text) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setTextColor(getResources().getColor(R.color.help_text_main));
        // setPadding takes pixels, so the 8 above and below is not scaled to screen density.
        row.setPadding(0, 8, 0, 8);
        return row;
    }

    /**
     * The user's reading summary.
     */
    public static class ReadSummary {
        public int commentCount;
        public int rateCount;
        public int shareBookCount;
        public int shareNoteCount;
        public int readDays;
        public int readHours;
        public int readBooks;
        public int readOverBooks;
        /**
         * A String, put into the text exactly as received.
         */
        public String topPercent;
        /**
         * Both lists start empty, so a summary without them shows no rows instead of failing on
         * null.
         */
        public List<ReadTimeData> timeDataList = new ArrayList<>();
        public List<ReadTypeData> typeDataList = new ArrayList<>();
    }

    /**
     * Average reading time at one hour of the day.
     */
    public static class ReadTimeData {
        public int hour;
        public float avgTime;
    }

    /**
     * Share of one book type, in percent.
     */
    public static class ReadTypeData {
        public String typeName;
        public float percent;
    }
}

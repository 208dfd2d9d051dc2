/*
 * Appends one timestamped row per addLog call to t_report_log through ORMLite and the app's
 * database helper. Database errors are logged and the row is dropped.
 */
package com.iwanvi.common.report;

import android.content.Context;

import com.ixneren.reader.ui.util.GlobalApp;
import com.iwanvi.common.utils.AppLog;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * A log of app events kept in the app's database: a type and a message per row.
 */
public class ReportLogDao {
    private static final String TAG = "ReportLogDao";
    private static ReportLogDao instance;

    /**
     * Field names serve as column names because no columnName is given; ORMLite needs the
     * no-argument constructor to build rows.
     */
    @DatabaseTable(tableName = "t_report_log")
    public static class ReportLog {
        @DatabaseField(generatedId = true)
        private int id;
        @DatabaseField
        private String type;
        @DatabaseField
        private String msg;
        /**
         * Epoch milliseconds of the addLog call, from System.currentTimeMillis.
         */
        @DatabaseField
        private long time;

        public ReportLog() {
        }
    }

    public static synchronized ReportLogDao getInstance(Context context) {
        if (instance == null) {
            instance = new ReportLogDao();
        }
        return instance;
    }

    public void addLog(String type, String msg) {
        ReportLog log = new ReportLog();
        log.type = type;
        log.msg = msg;
        log.time = System.currentTimeMillis();
        try {
            // create always inserts a new row, so identical calls give duplicate rows.
            GlobalApp.getInstance().getDatabaseHelper().getDao(ReportLog.class).create(log);
        } catch (SQLException e) {
            AppLog.info(TAG, e.toString());
        }
    }
}

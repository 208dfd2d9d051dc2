/*
 * ORMLite access to earned medals. Each call fetches the DAO from the app's database helper. On
 * SQLException it logs the error and returns an empty list or null, or skips the insert.
 */
package com.iwanvi.common.report;

import android.content.Context;

import com.ixneren.reader.ui.util.GlobalApp;
import com.iwanvi.common.utils.AppLog;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The earned medals, kept in the app's database.
 */
public class TaskMedalDao {
    private static final String TAG = "TaskMedalDao";
    private static TaskMedalDao instance;

    public static synchronized TaskMedalDao getInstance(Context context) {
        if (instance == null) {
            instance = new TaskMedalDao();
        }
        return instance;
    }

    /**
     * Looked up on every call rather than held in a field.
     */
    private Dao<TaskMedalTable, Integer> dao() throws SQLException {
        return GlobalApp.getInstance().getDatabaseHelper().getDao(TaskMedalTable.class);
    }

    public List<TaskMedalTable> queryAll() {
        try {
            return dao().queryForAll();
        } catch (SQLException e) {
            AppLog.info(TAG, e.toString());
            return new ArrayList<TaskMedalTable>();
        }
    }

    /**
     * The first medal whose column holds the value, or null.
     */
    public TaskMedalTable queryByColumn(String column, String value) {
        try {
            // The column name must be one declared in TaskMedalTable, such as taskName.
            return dao().queryBuilder().where().eq(column, value).queryForFirst();
        } catch (SQLException e) {
            AppLog.info(TAG, e.toString());
            return null;
        }
    }

    /**
     * The medals whose column holds the value and whose date column lies between from and to.
     */
    public List<TaskMedalTable> query(String column, String value, String dateColumn, Date from, Date to) {
        try {
            // between includes both ends. Because timeDate is stored as milliseconds, passing the
            // start and end of one day as from and to yields that day's medals with the given
            // column value.
            return dao().queryBuilder().where().eq(column, value).and().between(dateColumn, from, to).query();
        } catch (SQLException e) {
            AppLog.info(TAG, e.toString());
            return new ArrayList<TaskMedalTable>();
        }
    }

    public void insert(TaskMedalTable medal) {
        try {
            // Always adds a new row, so earning the same medal twice stores two rows.
            dao().create(medal);
        } catch (SQLException e) {
            AppLog.info(TAG, e.toString());
        }
    }
}

/*
 * Process-wide ORMLite access to the home screen's dialog rows. Every call fetches the DAO from
 * the app's database helper and runs one query or write. Any SQLException becomes a log line plus
 * an empty list, a null or a skipped write, so callers never see database errors.
 */
package com.iwanvi.common.report;

import android.content.Context;

import com.ixneren.reader.ui.util.GlobalApp;
import com.iwanvi.common.utils.AppLog;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's dialog rows, kept in the app's database.
 */
public class DialogManagerDao {
    private static final String TAG = "DialogManagerDao";
    private static DialogManagerDao instance;

    public static synchronized DialogManagerDao getInstance(Context context) {
        if (instance == null) {
            instance = new DialogManagerDao();
        }
        return instance;
    }

    /**
     * Looked up on every call rather than held in a field.
     */
    private Dao<DialogManagerTable, Integer> dao() throws SQLException {
        return GlobalApp.getInstance().getDatabaseHelper().getDao(DialogManagerTable.class);
    }

    public List<DialogManagerTable> queryAll() {
        try {
            return dao().queryForAll();
        } catch (SQLException e) {
            AppLog.info(TAG, e.toString());
            return new ArrayList<DialogManagerTable>();
        }
    }

    /**
     * The first row whose column holds the value, or null.
     */
    public DialogManagerTable queryByColumn(String column, String value) {
        try {
            // The column must be one of the names declared in DialogManagerTable, for example
            // dlgName; queryForFirst gives null when no row matches.
            return dao().queryBuilder().where().eq(column, value).queryForFirst();
        } catch (SQLException e) {
            AppLog.info(TAG, e.toString());
            return null;
        }
    }

    /**
     * Takes an Object so a typed value can be matched; for example ("dlgType", 2) returns every
     * medal dialog row.
     */
    public List<DialogManagerTable> queryListByColumn(String column, Object value) {
        try {
            return dao().queryBuilder().where().eq(column, value).query();
        } catch (SQLException e) {
            AppLog.info(TAG, e.toString());
            return new ArrayList<DialogManagerTable>();
        }
    }

    public void saveOrUpdate(DialogManagerTable row) {
        try {
            // ORMLite inserts when no row has this object's id and updates that row otherwise, so
            // a row read through queryAll and changed is updated in place.
            dao().createOrUpdate(row);
        } catch (SQLException e) {
            AppLog.info(TAG, e.toString());
        }
    }
}

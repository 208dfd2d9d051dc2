/*
 * Opens the app's SQLite database through OrmLite and makes sure each class in TABLES has its
 * table, both when the database file is first created and whenever the version number rises.
 * Upgrades never drop or alter existing tables, so createTableIfNotExists only adds tables that
 * are missing and leaves columns of an existing table as they were. The one cached DAO is built on
 * first request and reused after that.
 */
package com.ixneren.reader.ui.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixneren.readerapi.beans.CachedAccountRecord;
import com.iwanvi.common.report.DialogManagerTable;
import com.iwanvi.common.report.ReportLogDao;
import com.iwanvi.common.report.TaskMedalTable;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's database. Every table is created if missing, on create and on upgrade, so a new table
 * only needs its class in TABLES and a higher DATABASE_VERSION.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "reader.db";
    /**
     * Raising this makes the platform call onUpgrade on existing installs, which is where new
     * entries in TABLES get their tables.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Tables are created in this order, one statement per class.
     */
    private static final Class<?>[] TABLES = {
            CachedAccountRecord.class,
            com.ixneren.readerapi.beans.ShelfItemBook.class,
            com.ixneren.readerapi.beans.ShelfGroup.class,
            com.ixneren.readerapi.beans.BookInfoMesg.class,
            TaskMedalTable.class,
            DialogManagerTable.class,
            ReportLogDao.ReportLog.class,
    };

    private Dao<CachedAccountRecord, Integer> cachedAccountRecordDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        createTables(connectionSource);
    }

    /**
     * An SQLException from any table stops the loop, so tables earlier in the list stay created
     * and later ones are not attempted; it is rethrown unchecked because onCreate and onUpgrade
     * cannot throw SQLException.
     */
    private void createTables(ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot create tables", e);
        }
    }

    /**
     * Synchronized so two threads asking for the first time at once get the same DAO instead of
     * each building one.
     */
    public synchronized Dao<CachedAccountRecord, Integer> getCachedAccountRecordDao() throws SQLException {
        if (cachedAccountRecordDao == null) {
            cachedAccountRecordDao = getDao(CachedAccountRecord.class);
        }
        return cachedAccountRecordDao;
    }
}

/*
 * ORMLite entity for one queued home-screen dialog. The static helpers decode the dlgType and
 * taskType codes so callers need not compare raw numbers, and the setters let rows be built or
 * changed before DialogManagerDao saves them.
 */
package com.iwanvi.common.report;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One dialog of the home screen's queue: its type (1 app update, 2 medal, 3 shelf ad), whether it
 * is due (isShowDlg), whether it has been shown in this round (isLoopDlg) and, for the medal, the
 * task type it is for (1 daily, 2 weekly).
 */
@DatabaseTable(tableName = "t_dialog_manager")
public class DialogManagerTable {

    /**
     * Filled in by the database on insert; 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Column names equal the field names, so the names passed to DialogManagerDao's column queries
     * are these same strings.
     */
    @DatabaseField(columnName = "dlgName")
    private String dlgName;
    @DatabaseField(columnName = "dlgType")
    private int dlgType;
    @DatabaseField(columnName = "isShowDlg")
    private boolean isShowDlg;
    @DatabaseField(columnName = "isLoopDlg")
    private boolean isLoopDlg;
    /**
     * Uses 1 and 2 for daily and weekly, unlike the String taskType codes of TaskMedalTable.
     */
    @DatabaseField(columnName = "taskType")
    private int taskType;

    /**
     * ORMLite creates rows through this no-argument constructor.
     */
    public DialogManagerTable() {
    }

    public static boolean isAppUpdateDlg(int dlgType) {
        return dlgType == 1;
    }

    public static boolean isMedalDlg(int dlgType) {
        return dlgType == 2;
    }

    public static boolean isShelfAdDlg(int dlgType) {
        return dlgType == 3;
    }

    public static boolean isDayTask(int taskType) {
        return taskType == 1;
    }

    public static boolean isWeekTask(int taskType) {
        return taskType == 2;
    }

    public void setDlgName(String dlgName) {
        this.dlgName = dlgName;
    }

    public int getDlgType() {
        return dlgType;
    }

    public void setDlgType(int dlgType) {
        this.dlgType = dlgType;
    }

    public void setShowDlg(boolean showDlg) {
        isShowDlg = showDlg;
    }

    public boolean isLoopDlg() {
        return isLoopDlg;
    }

    public void setLoopDlg(boolean loopDlg) {
        isLoopDlg = loopDlg;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }
}

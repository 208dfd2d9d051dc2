/*
 * ORMLite entity for one earned medal, filled in through setters and stored by
 * TaskMedalDao.insert.
 */
package com.iwanvi.common.report;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A medal earned by completing a group of tasks: the group's name, its type (1 new-user, 2 daily,
 * 3 weekly, 4 activity) and when it was earned.
 */
@DatabaseTable(tableName = "t_task_medal")
public class TaskMedalTable {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "taskName")
    private String taskName;
    /**
     * Kept as text, so TaskMedalDao queries compare it with a String value such as "2".
     */
    @DatabaseField(columnName = "taskType")
    private String taskType;
    /**
     * DATE_LONG stores epoch milliseconds, which lets range queries compare plain numbers.
     */
    @DatabaseField(columnName = "timeDate", dataType = DataType.DATE_LONG)
    private Date timeDate;

    public TaskMedalTable() {
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setTimeDate(Date timeDate) {
        this.timeDate = timeDate;
    }
}

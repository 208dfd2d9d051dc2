/*
 * Carries the side menu in one reply: the rows of left and bottom are TaskCenterInfo objects, and
 * each completion flag is a string compared with "1".
 */
package com.ixneren.readerapi.beans.respBody;

import com.ixneren.readerapi.beans.entity.TaskCenterInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The side menu: its rows (left), the help entry (bottom), the user-center URL and whether the
 * new-user, daily and weekly tasks are all done ("1").
 */
public class TaskCenterRespBody implements Serializable {
    public List<TaskCenterInfo> left;
    public List<TaskCenterInfo> bottom;
    public String userCenter;
    public String newTaskComplete;
    public String everyDayTaskComplete;
    public String everyWeekTaskComplete;
}

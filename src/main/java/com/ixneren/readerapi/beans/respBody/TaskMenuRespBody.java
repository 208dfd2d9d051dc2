/*
 * Wraps the tab list, one TaskWelfareMenuInfo per tab, in the order the reply gives them.
 */
package com.ixneren.readerapi.beans.respBody;

import com.ixneren.readerapi.beans.entity.TaskWelfareMenuInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The tabs of the task-welfare screen.
 */
public class TaskMenuRespBody implements Serializable {
    public List<TaskWelfareMenuInfo> menus;
}

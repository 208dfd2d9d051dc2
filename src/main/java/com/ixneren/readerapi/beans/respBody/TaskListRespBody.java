/*
 * Task list reply with state and completeState strings plus a list of TaskWelfareListInfo entries.
 */
package com.ixneren.readerapi.beans.respBody;

import com.ixneren.readerapi.beans.entity.TaskWelfareListInfo;

import java.io.Serializable;
import java.util.List;

public class TaskListRespBody implements Serializable{
   public String state;//状态
   public String completeState;
   public List<TaskWelfareListInfo> tasks;
}

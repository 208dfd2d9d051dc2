/*
 * Reward reply in which both the finished flag and the task list are plain strings.
 */
package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;

public class TaskRewardRespBody implements Serializable{
    public String finishTask;//是否完成全部任务
    public String tasks;//完成的任务列表
}

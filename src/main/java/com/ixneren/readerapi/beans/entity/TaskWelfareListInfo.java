/*
 * Holds one task as strings only, state and progress included, so callers compare taskState as
 * text, such as "1" or "2".
 */
package com.ixneren.readerapi.beans.entity;

import java.io.Serializable;

/**
 * One task of a task tab. taskState "1" means the reward is waiting, "2" done. taskDescrpiton is
 * spelled as the server sends it.
 */
public class TaskWelfareListInfo implements Serializable {
    public String taskId;
    public String taskName;
    public String taskState;
    public String taskReward;
    public String taskProcess;
    public String taskProcessText;
    public String taskDescrpiton;
    public String completeUrl;
}

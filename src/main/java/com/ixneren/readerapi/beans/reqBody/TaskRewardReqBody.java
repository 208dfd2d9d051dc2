/*
 * Names the task whose reward is claimed, by its taskId alone.
 */
package com.ixneren.readerapi.beans.reqBody;

import java.io.Serializable;

/**
 * Claims the reward of one task.
 */
public class TaskRewardReqBody implements Serializable {
    public String taskId;
}

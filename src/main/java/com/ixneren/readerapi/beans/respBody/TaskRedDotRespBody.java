/*
 * Wraps the red-dot list, one TaskRedDot per state, in the order the reply gives them.
 */
package com.ixneren.readerapi.beans.respBody;

import com.ixneren.readerapi.beans.entity.TaskRedDot;

import java.io.Serializable;
import java.util.List;

/**
 * The red-dot states of the side menu's rows.
 */
public class TaskRedDotRespBody implements Serializable {
    public List<TaskRedDot> states;
}

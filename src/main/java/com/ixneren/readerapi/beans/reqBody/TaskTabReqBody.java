/*
 * Selects one tab by menuId, the only field sent.
 */
package com.ixneren.readerapi.beans.reqBody;

import java.io.Serializable;

/**
 * The tasks of one task-welfare tab.
 */
public class TaskTabReqBody implements Serializable {
    public String menuId;
}

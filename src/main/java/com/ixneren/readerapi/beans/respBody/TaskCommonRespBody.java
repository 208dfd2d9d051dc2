package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;

/**
 * Reply of a task report (shelf add, setting change); its content is not read.
 */
public class TaskCommonRespBody implements Serializable {
}

package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;

/**
 * Reply of a reading-time report; its content is not read.
 */
public class TaskReaderTimeRespBody implements Serializable {
}

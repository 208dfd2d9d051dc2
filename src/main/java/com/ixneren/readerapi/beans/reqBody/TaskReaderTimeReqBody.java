/*
 * Sends times and chapter as strings, so millisecond values are turned into text before sending.
 */
package com.ixneren.readerapi.beans.reqBody;

import java.io.Serializable;

/**
 * A stretch of reading time: start and end in milliseconds, and the chapter read.
 */
public class TaskReaderTimeReqBody implements Serializable {
    public String chapterNum;
    public String startTime;
    public String endTime;
}

/*
 * Asks for page curpage of the rank with the given id; both are public fields set by the caller.
 */
package com.ixneren.readerapi.beans.reqBody;

import java.io.Serializable;

/**
 * One page (from 1) of a rank's books.
 */
public class RankContentReqBody implements Serializable {
    public int curpage;//当前页
    public String id;//排行榜ID
}

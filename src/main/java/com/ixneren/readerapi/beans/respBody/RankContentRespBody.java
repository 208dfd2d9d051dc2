/*
 * Holds one page of books in data, with pageIndex and pageTotal telling a caller whether more
 * pages follow.
 */
package com.ixneren.readerapi.beans.respBody;

import com.ixneren.readerapi.beans.entity.BookContentObj;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a rank's books.
 */
public class RankContentRespBody implements Serializable {
    public int pageTotal;
    public int pageIndex;
    public List<BookContentObj> data;
}

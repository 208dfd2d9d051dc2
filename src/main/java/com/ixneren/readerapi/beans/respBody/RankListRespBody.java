/*
 * Ranking list whose entries are RankBookInfo objects, each giving a book's id, name and image
 * string.
 */
package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;
import java.util.List;

public class RankListRespBody implements Serializable {

    public List<RankBookInfo> list;

    public class RankBookInfo implements Serializable {
        public String bookId;
        public String bookName;
        public String bookImg;
    }
}

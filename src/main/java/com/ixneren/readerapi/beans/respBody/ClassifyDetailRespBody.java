/*
 * One page of a category's books: start, end, page index, page total, page size and total count as
 * strings, with data holding the books.
 */
package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;
import java.util.List;

public class ClassifyDetailRespBody implements Serializable {

    public String start;
    public String end;
    public String pageIndex;
    public String pageTotal;
    public String pageSize;
    public String total;
    public List<DataBean> data;

    /**
     * One listed book with name, author, image, state, count and category fields, all strings.
     */
    public static class DataBean  implements Serializable {

        public String id;
        public String name;
        public String author;
        public String img;
        public String bookState;
        public String count;
        public String categoryName2;
        public String i1;
        public String bookid;
        public String category1;
    }
}

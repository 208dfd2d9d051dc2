/*
 * Query for a category's book list, filtered by category ids and finish state and paged by
 * curpage, with every value a string.
 */
package com.ixneren.readerapi.beans.reqBody;

import java.io.Serializable;

public class ClassifyDetailReqBody implements Serializable {
    public String flphid;     //分类ID
    public String flid;    //分类一级ID
    public String categorysec; //分类的二级ID
    public String curpage;    //当前页
    public String bookStatue;      //是否已完成

}

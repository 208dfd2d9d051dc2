/*
 * Carries one rank book as public fields filled from the rank reply; RankContentRespBody holds a
 * page of them.
 */
package com.ixneren.readerapi.beans.entity;

import java.io.Serializable;

/**
 * One book of a rank list.
 */
public class BookContentObj implements Serializable {
    public String bid;//书籍ID
    public String n;//书名
    public String a;//作者
    public String dj;//人气
    public String i1;//简介
    public String img;//封面
}

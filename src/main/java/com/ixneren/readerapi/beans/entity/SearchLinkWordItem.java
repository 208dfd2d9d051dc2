/*
 * One suggested search word with an integer type code, serializable.
 */
package com.ixneren.readerapi.beans.entity;

import java.io.Serializable;

public class SearchLinkWordItem implements Serializable{
    public String word;
    public int type;
}

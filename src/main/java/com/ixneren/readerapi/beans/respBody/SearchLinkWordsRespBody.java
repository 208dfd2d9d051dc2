/*
 * Reply holding the list of SearchLinkWordItem suggestions; the list stays null if unset.
 */
package com.ixneren.readerapi.beans.respBody;

import com.ixneren.readerapi.beans.entity.SearchLinkWordItem;

import java.io.Serializable;
import java.util.List;

public class SearchLinkWordsRespBody implements Serializable {
    public List<SearchLinkWordItem> items;
}

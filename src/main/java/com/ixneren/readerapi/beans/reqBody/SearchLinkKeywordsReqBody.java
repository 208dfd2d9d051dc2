/*
 * Serializable request with one key string used as search input.
 */
package com.ixneren.readerapi.beans.reqBody;

import java.io.Serializable;

public class SearchLinkKeywordsReqBody implements Serializable {
    public String key;
}

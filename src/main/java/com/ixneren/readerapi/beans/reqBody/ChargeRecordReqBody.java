/*
 * Request for one page of charge records; the page index is a string.
 */
package com.ixneren.readerapi.beans.reqBody;

import java.io.Serializable;

public class ChargeRecordReqBody  implements Serializable {
    public String pageIndex;
}

/*
 * Request pairing a book id with a chapter id for the pay dialog.
 */
package com.ixneren.readerapi.beans.reqBody;

import java.io.Serializable;

public class PayDialogReqBody implements Serializable {
    public String bookid;
    public String chapterid;
}

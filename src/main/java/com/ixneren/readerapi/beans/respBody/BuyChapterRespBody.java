/*
 * Chapter purchase reply holding a success flag and a message, both kept as strings.
 */
package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;

public class BuyChapterRespBody implements Serializable {

    public String success;
    public String message;
}

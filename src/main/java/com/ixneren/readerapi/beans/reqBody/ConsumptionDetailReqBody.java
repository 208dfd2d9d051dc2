/*
 * Request that narrows consumption details to one book by its id.
 */
package com.ixneren.readerapi.beans.reqBody;

import java.io.Serializable;

public class ConsumptionDetailReqBody implements Serializable{

    public String bookid;  //书籍ID
}

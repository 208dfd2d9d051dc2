/*
 * Serializable request body holding a single cid string.
 */
package com.ixneren.readerapi.beans.reqBody;

import java.io.Serializable;

public class JPushReqBody implements Serializable {
   public String cid;
}

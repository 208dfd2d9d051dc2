/*
 * Serializable request with one string field, payType, and nothing else.
 */
package com.ixneren.readerapi.beans.reqBody;

import java.io.Serializable;

public class PayReqBody implements Serializable {
    /**
     * 充值类型
     **/
    public String payType;
}

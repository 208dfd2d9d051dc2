/*
 * Payment order reply holding orderId, orderInfo and payType strings.
 */
package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;

public class WxPayRespBody implements Serializable {

    public String orderId;
    public String orderInfo;
    public String payType;
}

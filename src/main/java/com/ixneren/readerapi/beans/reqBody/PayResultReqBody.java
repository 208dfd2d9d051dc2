/*
 * Request to look up a payment's result by orderId and out_trade_no.
 */
package com.ixneren.readerapi.beans.reqBody;

import java.io.Serializable;

public class PayResultReqBody implements Serializable {
    public String orderId;
    public String out_trade_no;
}

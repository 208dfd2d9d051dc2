/*
 * Payment request with fee as a double, a response URL and an integer pay type.
 */
package com.ixneren.readerapi.beans.reqBody;

import java.io.Serializable;

public class BasePayReqBody implements Serializable {
    public double fee;
    public String responseUrl;
    public int quickPayType;
}

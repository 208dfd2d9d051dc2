/*
 * Payment request with mobile and type strings and a double named key.
 */
package com.ixneren.readerapi.beans.reqBody;

import java.io.Serializable;

public class OtherPayReqBody implements Serializable {
    public String mobile;
    public String type;
    public double key;
}

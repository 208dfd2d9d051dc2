/*
 * Serializable request carrying one vipId string and nothing else.
 */
package com.ixneren.readerapi.beans.reqBody;

import java.io.Serializable;

public class BuyVipReqBody implements Serializable {
    public String vipId;
}

/*
 * Serializable request payload with a single giftId string.
 */
package com.ixneren.readerapi.beans.reqBody;

import java.io.Serializable;

public class AwardGiftReqBody implements Serializable {
    public String giftId;
}

/*
 * Gift reply with id, type, next gift time, popup message and description, all as strings.
 */
package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;

public class RegistGiftRespBody implements Serializable {
    public String giftId;
    public String giftType;
    public String nextGiftTime;
    public String popMsg;
    public String giftDesc;
}

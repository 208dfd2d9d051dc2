/*
 * Reply whose only field, success, is a string rather than a boolean.
 */
package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;

public class BuyVipTBRespBody implements Serializable {
    public String success;
}

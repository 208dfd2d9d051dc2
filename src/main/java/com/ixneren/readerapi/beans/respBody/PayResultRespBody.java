/*
 * Payment result reply; flag is a primitive boolean, so an unset value reads false.
 */
package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;

public class PayResultRespBody implements Serializable {

    public boolean flag;
}

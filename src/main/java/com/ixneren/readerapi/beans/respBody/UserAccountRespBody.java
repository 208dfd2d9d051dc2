/*
 * Account reply giving tbCount, vipFlag and cashCouponCount, each as a string.
 */
package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;

public class UserAccountRespBody implements Serializable {
    public String tbCount;//萤石数量
    public String vipFlag; //是否包月
    public String cashCouponCount; //代金券数量
}

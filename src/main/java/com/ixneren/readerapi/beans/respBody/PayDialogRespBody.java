/*
 * Data for the pay dialog of one chapter, covering book, author, cost, balance and coupon counts,
 * all as strings.
 */
package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;

public class PayDialogRespBody implements Serializable {

    public String authorId;
    public String chapterId;
    public String cashCouponCount;
    public String bookName;
    public String payCount;
    public String coverUrl;
    public String needRecharge;   // 是否需要充值
    public String authorName;
    public String tbCount;
    public String payType;
    public String bookId;
}

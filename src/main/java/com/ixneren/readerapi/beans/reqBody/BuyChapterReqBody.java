/*
 * Chapter purchase request giving a start-to-end chapter range for one book, plus amount, count,
 * flags and pay fields, all sent as strings.
 */
package com.ixneren.readerapi.beans.reqBody;

import java.io.Serializable;

public class BuyChapterReqBody implements Serializable{

    public String startcpid;   //起始章节Id
    public String endcpid;//结束章节Id
    public String bookid;//图书ID
    public String amount;//实付金额
    public String cpnum;//订购章节数
    public String logtype;//是否登录
    public String paytype;
    public String autoflag;//是否自动订阅
    public String zk;//能够打的折扣
    public String paymode;
}

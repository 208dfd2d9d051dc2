package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;

/**
 * The balance in amount is a string. Any profile field may be null.
 */
public class SimpleInfoRespBody implements Serializable {

    public String vip;//vip信息
    public String tel;//电话
    public String idSign;
    public String nickName;//昵称
    public String headUrl;//头像
    public String uid;
    public String level;//用户等级
    public String amount;//余额信息
    public String email;//邮箱
    public String userName;//用户名
}

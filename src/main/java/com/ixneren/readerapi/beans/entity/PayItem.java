/*
 * Serializable holder of one recharge option, with its type, first-time and regular bonus texts
 * and amounts all kept as strings.
 */
package com.ixneren.readerapi.beans.entity;

import java.io.Serializable;

public class PayItem implements Serializable {
    public String rechargeType;//充值类型
    public String firstZengSongText;//首次充值赠送字符串
    public String firstZengSongTongBi;//首次充值赠送萤石数量
    public String chongZhiZengSongText;//充值赠送字符串
    public String chongZhiZengSongTongBi;//充值赠送萤石数量

    public String tongbi;//充值的萤石数量
    public String renmingbi;//人民币的数目
}

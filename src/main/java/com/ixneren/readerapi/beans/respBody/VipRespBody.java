/*
 * VIP purchase page data: end date, balances, VIP state and count at the top level, with vipList
 * giving one priced option per entry.
 */
package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;
import java.util.List;

public class VipRespBody implements Serializable {

    public String vipEndDate;
    public String tbCount;
    public String cashCouponCount;
    public String ifvip;
    public String totalCount;//数量
    public List<VipListBean> vipList;

    /**
     * One option with list and real prices, discounts, days and per-method amounts; needPay and
     * useFlag are strings, not booleans.
     */
    public static class VipListBean implements Serializable{

        public String realPrice;
        public String amountType;
        public String discount;
        public String amount;
        public String price;
        public String realDiscount;
        public String days;
        public String alipayMoney;// 支付宝原价
        public String id;
        public String averAmount;//均摊金额
        public String realPriceRMB;//需要支付的人民币
        public String needPay;//是否需要支付
        public String wechartMoney;//微信原价
        public String useFlag;
        public String cashCouponId;
    }
}

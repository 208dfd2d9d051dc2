/*
 * Recharge page data: the balance in money and a list of activities, each with its own list of
 * amount options, nested two levels deep.
 */
package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;
import java.util.List;

public class PayRespBody implements Serializable {

    public String money;
    public List<RechargeListBean> rechargeList;

    /**
     * One recharge activity with dates, type, rate and texts; isCashMoney appears here and again
     * on each amount, so both levels may need checking.
     */
    public static class RechargeListBean implements Serializable{

        public String firstFlag;
        public String name;
        public String startDate;
        public String endDate;
        public String activityType;
        public String repayType;
        public String content;
        public String id;
        public String rate;

        public String rechargeType; //店标签类型
        public String firstContent;
        public String isCashMoney; // 该活动内充值是否使用代金券兑换人民币

        public List<RechargeAmountListBean> rechargeAmountList;

        /**
         * One amount option pairing amountTB with amountRMB, plus optional extras.
         */
        public static class RechargeAmountListBean implements Serializable{

            public String amountTB;
            public String amountRMB;
            public String cashCouponId;
            public String id;
            public String giveContent;
            public String giveRMB;
            public String firstPayContent;
            public String giveTB;
            public String isCashMoney;//是否使用代金券兑换人民币
        }
    }
}

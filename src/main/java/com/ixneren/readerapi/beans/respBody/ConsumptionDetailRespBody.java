/*
 * One page of consumption records for a book; pageIndex and pageTotal are strings, and records
 * holds the entries.
 */
package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;
import java.util.List;

public class ConsumptionDetailRespBody  implements Serializable{

    public String pageIndex;
    public String pageTotal;
    public List<RecordsBean> records;

    /**
     * One charge covering a chapter range from startId to endId, with cost, chapter count, flags,
     * payment method, coupon and VIP days, all as strings.
     */
    public static class RecordsBean implements Serializable{

        public String createDate;
        public String endId;
        public String endCn;
        public String startId;
        public String charge;
        public String flag;
        public String cpNum;
        public String type;
        public String bookId;
        public String isBy;
        public String startCn;
        public String bookName;

        public String quickPayType;// 支付方式

        public String cashCoupon;
        public String vipDays;// vip天数
    }
}

/*
 * A page of consumption records across books, shaped like ConsumptionDetailRespBody except that
 * each entry also carries dates, orderId and remark.
 */
package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;
import java.util.List;

public class ConsumptionRecordBody implements Serializable {

    public String pageIndex;
    public String pageTotal;
    public List<RecordsBean> records;

    /**
     * Every entry field is a string, dates and counts included, so sorting or arithmetic needs
     * parsing first; any field left unset stays null.
     */
    public static class RecordsBean implements Serializable{

        public String bookBuyTypeFlag;
        public String vipFlag;
        public String createDate;
        public String endId;
        public String endDate;
        public String startId;
        public String charge;
        public String flag;
        public String cpNum;
        public String startDate;
        public String type;
        public String xjDate;
        public String bookId;
        public String isBy;
        public String bookName;


        public String quickPayType;// 支付方式

        public String cashCoupon;
        public String vipDays;// vip天数
        public String orderId;
        public String remark;
    }
}

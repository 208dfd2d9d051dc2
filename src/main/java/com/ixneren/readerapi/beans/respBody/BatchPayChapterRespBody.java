/*
 * Data for a batch chapter purchase: book and account details at the top level and, in
 * batchVoList, one entry per purchasable chapter range with its prices and discount, all as
 * strings.
 */
package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;
import java.util.List;

public class BatchPayChapterRespBody implements Serializable {

    public String bookName;
    public String totalCount;
    public String outdown;
    public String cashCouponCount;
    public String authorid;
    public String vipFlag;
    public String coverUrl;
    public String chapterName;
    public String author;
    public String tbCount;
    public String bookId;

    public List<BatchVoListBean> batchVoList;

    /**
     * One batch option covering startChapterId to endChapterId, with count, size and price fields;
     * the numbers stay strings, so callers must parse them.
     */
    public static class BatchVoListBean implements Serializable {

        public String chapterNum;
        public String chapterSize;
        public String chapterName;
        public String startChapterId;
        public String zfbPresent;
        public String price;
        public String endChapterId;
        public String wxPresent;
        public String realPrice;
        public String allbuy;
        public String discount;
    }
}

/*
 * A page of recharge records; each element is a RechargeRecordBean, and the paging values are
 * strings.
 */
package com.ixneren.readerapi.beans.respBody;

import java.io.Serializable;
import java.util.List;

public class RechargeRecordsBody  implements Serializable {
    public String pageIndex;
    public String pageTotal;
    public List<RechargeRecordBean> records;
}

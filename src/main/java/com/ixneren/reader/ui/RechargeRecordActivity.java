/*
 * Lists the user's recharges through the shared paged record screen, with the record path, the
 * body class and the body's fields of the recharge-record response.
 */
package com.ixneren.reader.ui;

import com.ixneren.reader.ui.adapter.RechargeRecordAdapter;
import com.ixneren.reader.ui.widget.recycler.BaseEasyAdapter;
import com.ixneren.readerapi.beans.respBody.RechargeRecordBean;
import com.ixneren.readerapi.beans.respBody.RechargeRecordsBody;
import com.ixneren.readerapi.network.url.WebParamaters;

import java.util.List;

/**
 * 充值记录 (side menu): the user's recharges.
 */
public class RechargeRecordActivity extends RecordListActivity<RechargeRecordBean> {

    public RechargeRecordActivity() {
        super("充值记录", WebParamaters.GET_RECHARGE_RECORD, RechargeRecordsBody.class);
    }

    @Override
    protected BaseEasyAdapter<RechargeRecordBean> createAdapter() {
        // The rows start with no data; RecordListActivity fills them through setData.
        return new RechargeRecordAdapter(this, null);
    }

    @Override
    protected String getPageTotal(Object body) {
        // The page total stays a string here; RecordListActivity parses it into a number.
        return ((RechargeRecordsBody) body).pageTotal;
    }

    @Override
    protected List<RechargeRecordBean> getRecords(Object body) {
        return ((RechargeRecordsBody) body).records;
    }
}

/*
 * Fills the shared record-list screen with purchase records: the superclass gets the title, the
 * request and the reply class, and this subclass supplies the row adapter and reads each reply's
 * page total and record list.
 */
package com.ixneren.reader.ui;

import com.ixneren.reader.ui.adapter.ConsumptionRecordAdapter;
import com.ixneren.reader.ui.widget.recycler.BaseEasyAdapter;
import com.ixneren.readerapi.beans.respBody.ConsumptionRecordBody;
import com.ixneren.readerapi.network.url.WebParamaters;

import java.util.List;

/**
 * 消费记录 (side menu): the user's chapter, book and VIP purchases.
 */
public class ConsumptionRecordActivity extends RecordListActivity<ConsumptionRecordBody.RecordsBean> {

    public ConsumptionRecordActivity() {
        super("消费记录", WebParamaters.GET_CONSUME_RECORD, ConsumptionRecordBody.class);
    }

    @Override
    protected BaseEasyAdapter<ConsumptionRecordBody.RecordsBean> createAdapter() {
        return new ConsumptionRecordAdapter(this, null);
    }

    @Override
    protected String getPageTotal(Object body) {
        // Casts to ConsumptionRecordBody, the class handed to super, so the two must stay the
        // same.
        return ((ConsumptionRecordBody) body).pageTotal;
    }

    @Override
    protected List<ConsumptionRecordBody.RecordsBean> getRecords(Object body) {
        return ((ConsumptionRecordBody) body).records;
    }
}

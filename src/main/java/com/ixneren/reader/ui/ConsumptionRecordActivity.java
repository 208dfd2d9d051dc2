package com.ixneren.reader.ui;

import android.os.Bundle;

import com.ixneren.reader.ui.adapter.ConsumptionRecordAdapter;
import com.ixneren.reader.ui.widget.recycler.BaseEasyAdapter;
import com.ixneren.readerapi.beans.respBody.ConsumptionRecordBody;
import com.ixneren.readerapi.network.url.WebParamaters;

import java.util.List;

/**
 * 消费记录 (side menu): the user's chapter, book and VIP purchases.
 */
public class ConsumptionRecordActivity extends RecordListActivity<ConsumptionRecordBody.RecordsBean> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("消费记录");
    }

    @Override
    protected WebParamaters getRecordPath() {
        return WebParamaters.GET_CONSUME_RECORD;
    }

    @Override
    protected Class<?> getBodyClass() {
        return ConsumptionRecordBody.class;
    }

    @Override
    protected BaseEasyAdapter<ConsumptionRecordBody.RecordsBean> createAdapter() {
        return new ConsumptionRecordAdapter(this, null);
    }

    @Override
    protected String getPageTotal(Object body) {
        return ((ConsumptionRecordBody) body).pageTotal;
    }

    @Override
    protected List<ConsumptionRecordBody.RecordsBean> getRecords(Object body) {
        return ((ConsumptionRecordBody) body).records;
    }
}

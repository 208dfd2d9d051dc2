/*
 * Receives the WeChat SDK's payment callback intent and hands it to ThirdPayManager, with this
 * activity as the IWXAPIEventHandler. Any response that then reaches onResp goes on to
 * ThirdPayManager.handlePayResponse together with this activity.
 */
package com.TXTmfxs.singlebook.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixneren.readerapi.thirdpay.ThirdPayManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Where WeChat returns a payment's answer (the SDK calls <package>.wxapi.WXPayEntryActivity); it is
 * handed to ThirdPayManager, which tells the paying strategy and closes this screen.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThirdPayManager.getInstance().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback, so later getIntent calls see
        // the latest payment intent rather than the one that created the activity.
        setIntent(intent);
        ThirdPayManager.getInstance().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        ThirdPayManager.getInstance().handlePayResponse(baseResp, this);
    }
}

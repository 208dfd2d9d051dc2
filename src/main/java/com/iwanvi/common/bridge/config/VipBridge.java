package com.iwanvi.common.bridge.config;

import com.ixneren.reader.ui.VipActivity;
import com.iwanvi.common.bridge.BridgeRouter;

/**
 * Bridge key of the VIP screen (String extra "enterType": "0"/none reloads after a purchase, "1"
 * refreshes the account and closes, others close with RESULT_OK).
 */
public class VipBridge {

    public static final String VIP = "vip";

    public static void register(BridgeRouter router) {
        router.register(VIP, VipActivity.class);
    }
}

package com.iwanvi.common.bridge.config;

import com.ixneren.reader.ui.ConsumptionRecordActivity;
import com.ixneren.reader.ui.PayActivity;
import com.ixneren.reader.ui.RechargeRecordActivity;
import com.iwanvi.common.bridge.BridgeRouter;

/**
 * Bridge keys of the recharge screens: RECHARGE opens the recharge centre (String extra
 * "enterType": where it was opened from), the record keys the recharge and consumption records.
 */
public class RechargeBridge {

    public static final String RECHARGE = "recharge";
    public static final String RECHARGE_RECORD = "recharge_record";
    public static final String CONSUME_RECORD = "consume_record";

    public static void register(BridgeRouter router) {
        // Keys must be unique across all bridge configs, because a later register with the same
        // key replaces the mapping.
        router.register(RECHARGE, PayActivity.class);
        router.register(RECHARGE_RECORD, RechargeRecordActivity.class);
        router.register(CONSUME_RECORD, ConsumptionRecordActivity.class);
    }
}

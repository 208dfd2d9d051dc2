package com.iwanvi.common.bridge.config;

import com.ixneren.reader.ui.HelpCenterActivity;
import com.ixneren.reader.ui.MyReadSummaryActivity;
import com.iwanvi.common.bridge.BridgeRouter;

/**
 * Bridge keys of the help centre (side menu's help entry) and the user's reading summary.
 */
public class HelpBridge {

    public static final String HELP = "help";
    public static final String READ_SUMMARY = "read_summary";

    public static void register(BridgeRouter router) {
        router.register(HELP, HelpCenterActivity.class);
        router.register(READ_SUMMARY, MyReadSummaryActivity.class);
    }
}

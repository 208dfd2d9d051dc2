/*
 * Registers the task welfare screen under "task_welf"; BridgeRouter calls register once while it
 * builds its route table.
 */
package com.iwanvi.common.bridge.config;

import com.ixneren.reader.ui.TaskWelfareActivity;
import com.iwanvi.common.bridge.BridgeRouter;

/**
 * Bridge keys of the app's common screens. TASK_WELF opens task welfare (int extra
 * "default_index": the tab to show).
 */
public class CommonBridge {

    public static final String TASK_WELF = "task_welf";

    public static void register(BridgeRouter router) {
        router.register(TASK_WELF, TaskWelfareActivity.class);
    }
}

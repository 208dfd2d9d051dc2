package com.iwanvi.common.bridge.config;

import com.iwanvi.common.bridge.BridgeRouter;
import com.ixneren.reader.ui.SignInActivity;

/**
 * Bridge key of the daily sign-in screen.
 */
public class SignInBridge {

    public static final String SIGN_IN = "sign_in";

    public static void register(BridgeRouter router) {
        router.register(SIGN_IN, SignInActivity.class);
    }
}

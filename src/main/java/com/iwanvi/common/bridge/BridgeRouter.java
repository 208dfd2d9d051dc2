/*
 * A process-wide singleton map from key to Activity class. The private constructor fills it once,
 * when the class is first used, and BridgeManager reads it after that. keyOf and extrasOf parse a
 * URL with Uri, taking the host as the key and every query parameter as a String extra.
 */
package com.iwanvi.common.bridge;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.iwanvi.common.bridge.config.CommonBridge;
import com.iwanvi.common.bridge.config.HelpBridge;
import com.iwanvi.common.bridge.config.RechargeBridge;
import com.iwanvi.common.bridge.config.SignInBridge;
import com.iwanvi.common.bridge.config.VipBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * The route table of the app's own screens: a bridge key names one Activity. A bridge URL is
 * "bridge://KEY" with optional query parameters ("bridge://KEY?name=value&..."), which the opened
 * screen receives as String extras. Each bridge config (bridge.config.*) registers its keys with
 * one line in the constructor below; BridgeManager opens them.
 */
public class BridgeRouter {

    public static final String SCHEME = "bridge";

    private static final BridgeRouter INSTANCE = new BridgeRouter();

    private final Map<String, Class<? extends Activity>> routes = new HashMap<>();

    private BridgeRouter() {
        // One line per bridge config: XxxBridge.register(this);
        CommonBridge.register(this);
        RechargeBridge.register(this);
        VipBridge.register(this);
        SignInBridge.register(this);
        HelpBridge.register(this);
    }

    public static BridgeRouter getInstance() {
        return INSTANCE;
    }

    /**
     * Registering the same key twice keeps the last class, since HashMap holds one value per key.
     */
    public void register(String key, Class<? extends Activity> target) {
        routes.put(key, target);
    }

    /**
     * The screen of a key, or null when none is registered.
     */
    public Class<? extends Activity> resolve(String key) {
        // A null key gives null directly instead of being looked up.
        return key == null ? null : routes.get(key);
    }

    public boolean isBridgeUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(SCHEME + "://");
    }

    /**
     * The key of a bridge URL: its host.
     */
    public String keyOf(String url) {
        return Uri.parse(url).getHost();
    }

    /**
     * The query parameters of a bridge URL as String extras.
     */
    public Bundle extrasOf(String url) {
        Uri uri = Uri.parse(url);
        Bundle extras = new Bundle();
        // Each name is visited once, and for a repeated name getQueryParameter gives the first
        // value, so "?a=1&a=2" yields a = "1". Values arrive decoded and always as Strings.
        for (String name : uri.getQueryParameterNames()) {
            extras.putString(name, uri.getQueryParameter(name));
        }
        return extras;
    }
}

/*
 * Extends WebView with JavaScript turned on and two built-in clients that forward page events to a
 * single optional callback. Each client checks the callback when an event arrives, so it may be
 * set or replaced at any time, and events are dropped while it is null. Every link the page
 * follows is offered to the callback first; after that, bridge URLs go to the bridge and are
 * reported as jumps, and other links load normally.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iwanvi.common.bridge.BridgeManager;
import com.iwanvi.common.bridge.BridgeRouter;

/**
 * The app's WebView: it reports loading, the page title and the end of a page to its callback,
 * opens bridge URLs (links to the app's own screens) instead of loading them, and runs
 * "javascript:" URLs in the current page.
 */
public class WebViewController extends WebView {

    private static final String JAVASCRIPT = "javascript:";

    private WebViewCallback callback;

    public interface WebViewCallback {
        void onReceivedTitle(String title);

        void onLoadingChanged(boolean loading);

        void onPageFinished();

        /**
         * Asked for each link the page opens; true means the host has handled it.
         */
        boolean shouldOverride(boolean bridgeUrl, boolean webUrl);

        /**
         * The page left for one of the app's screens.
         */
        void onJumped(JumpedName jumpedName);
    }

    /**
     * The bridge key of the screen a page jumped to.
     */
    public static class JumpedName {
        public final String key;

        public JumpedName(String key) {
            this.key = key;
        }
    }

    public WebViewController(Context context) {
        this(context, null);
    }

    public WebViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed both for the page's own scripts and for the javascript: URLs that loadUrl
        // evaluates.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself.
                return handleLink(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (callback != null) {
                    callback.onLoadingChanged(true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (callback != null) {
                    // Loading is reported as finished before onPageFinished, so the host can hide
                    // its progress indicator first.
                    callback.onLoadingChanged(false);
                    callback.onPageFinished();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (callback != null) {
                    callback.onReceivedTitle(title);
                }
            }
        });
    }

    public void setWebViewCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadUrl(String url) {
        if (url != null && url.startsWith(JAVASCRIPT)) {
            // The prefix is stripped, so "javascript:foo()" runs "foo()" in the current page
            // without navigating, and its result is discarded.
            evaluateJavascript(url.substring(JAVASCRIPT.length()), null);
        } else {
            super.loadUrl(url);
        }
    }

    /**
     * The host's veto comes first: webUrl is true for any URL that starts with "http", https
     * included. Only when the host declines does a bridge URL open a screen; any other URL returns
     * false and loads as usual.
     */
    private boolean handleLink(String url) {
        BridgeRouter router = BridgeRouter.getInstance();
        boolean bridgeUrl = router.isBridgeUrl(url);
        if (callback != null && callback.shouldOverride(bridgeUrl, url.startsWith("http"))) {
            return true;
        }
        if (bridgeUrl) {
            BridgeManager.getInstance().with(getContext()).openUrl(url);
            if (callback != null) {
                // The jump is reported after the screen is opened, with the bridge key taken from
                // the same URL.
                callback.onJumped(new JumpedName(router.keyOf(url)));
            }
            return true;
        }
        return false;
    }
}

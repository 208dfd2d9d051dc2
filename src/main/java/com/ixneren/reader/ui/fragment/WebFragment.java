/*
 * Hosts a WebViewController whose view is inflated once in onCreate and reused each time the
 * fragment's view is created. A URL passed to loadUrl before the web view exists is stored and
 * loaded once initWebView runs; after that it goes straight to the web view. Loading changes are
 * forwarded to the listener set by setCallback, and each resume calls the page's onClientResume
 * JavaScript function.
 */
package com.ixneren.reader.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.view.WebViewController;

public class WebFragment extends Fragment {
    
    private WebViewController webView;
    private View rootView;
    private String pendingUrl;
    /**
     * Receiver of loading changes. It may stay null, and the forwarder checks for that.
     */
    private OnLoadingListener callback;
    
    public interface OnLoadingListener {
        void onLoadingChanged(boolean isLoading);
    }
    
    public void setCallback(OnLoadingListener callback) {
        this.callback = callback;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated in onCreate with no parent, so it outlives onCreateView calls.
        // getActivity must already be non-null when this runs.
        rootView = getActivity().getLayoutInflater().inflate
                (R.layout.frag_web_layout, null);
        initWebView();
    }
    
    private void initWebView() {
        webView = (WebViewController) rootView.findViewById(R.id
                .frag_web_view);
        webView.setWebViewCallback(new WebViewController.WebViewCallback() {
            @Override
            public void onReceivedTitle(String title) {
                
            }
            
            @Override
            public void onLoadingChanged(boolean loading) {
                if (callback != null) {
                    callback.onLoadingChanged(loading);
                }
            }
            
            @Override
            public void onPageFinished() {
                
            }
            
            @Override
            public boolean shouldOverride(boolean bridgeUrl, boolean webUrl) {
                return false;
            }
            
            @Override
            public void onJumped(WebViewController.JumpedName jumpedName) {
                
            }
        });
        // Loads a URL handed to loadUrl while webView was still null.
        if (!TextUtils.isEmpty(pendingUrl)) {
            webView.loadUrl(pendingUrl);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // A javascript: URL runs onClientResume in the current page instead of navigating.
            webView.loadUrl("javascript:onClientResume();");
        }
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // The kept view may still be attached to a previous container. Calling removeAllViews on
        // that container detaches it, along with any other children of that container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        return rootView;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        } else {
            pendingUrl = url;
        }
    }
    
    public boolean canGoBack() {
        // Returns false until onCreate has created the web view.
        return webView != null ? webView.canGoBack() : false;
    }
}

/*
 * Shows the page named by the intent's url extra inside a WebFragment, and shows or hides a
 * progress view as the fragment reports loading. createIntent builds the intent this screen reads.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.fragment.WebFragment;
import com.iwanvi.common.activity.SlidingBackActivity;

/**
 * The app's web screen: a title bar and a WebFragment that shows the page of extra "url"; a
 * progress bar shows while the page loads.
 */
public class WebActivity extends SlidingBackActivity {

    public static final String EXTRA_URL = "url";

    private WebFragment webFragment;
    private View progressView;

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_layout);
        progressView = findViewById(R.id.pb_web_loading);
        webFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.fl_web_content);
        // After a recreation the fragment manager restores the old fragment, so a new one is added
        // only when none is found; this avoids stacking two fragments in one container.
        if (webFragment == null) {
            webFragment = new WebFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_web_content, webFragment).commit();
        }
        // The callback is set on every onCreate, restored fragments included, so it always refers
        // to this instance's progress view.
        webFragment.setCallback(new WebFragment.OnLoadingListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }
        });
        // The URL is loaded on every onCreate, including after a restore; an intent without the
        // extra passes null.
        webFragment.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}

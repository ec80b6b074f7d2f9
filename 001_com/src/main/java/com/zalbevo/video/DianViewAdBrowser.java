package com.zalbevo.video;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-app browser for an ad's page, given as the extra "url"; back closes it.
 */
public class DianViewAdBrowser extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.webView = new WebView(this);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this browser rather than in another app.
        this.webView.setWebViewClient(new WebViewClient());
        setContentView(this.webView);
        this.webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

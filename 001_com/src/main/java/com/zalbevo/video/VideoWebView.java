package com.zalbevo.video;

import android.content.Context;
import android.webkit.WebView;

/**
 * The end-card web view: JavaScript on, for the page's "my-video:" links and getProgress calls.
 */
final class VideoWebView extends WebView {

    VideoWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new VideoWebChromeClient(this));
    }
}

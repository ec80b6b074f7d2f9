/*
 * Callbacks for an ad page's start, load finish and click.
 */
package com.altavel.adsdk;

import android.webkit.WebView;

public interface WZAdWebViewCallback {
	void onPageStarted();

	void onWebViewLoadFinish(WebView view);

	void onWebViewClick(WebView view);
}

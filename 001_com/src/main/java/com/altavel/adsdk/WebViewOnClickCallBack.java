/*
 * Receives the click URLs an ad page reports when it is clicked.
 */
package com.altavel.adsdk;

import java.util.ArrayList;

public interface WebViewOnClickCallBack {
	void onWebViewClick(ArrayList<String> clickUrls);
}

package com.aldevio.avid.library.inmobi;

import android.webkit.WebView;

/**
 * Runs script in a session's WebView. The bridge lives in the page loaded there, so a view is
 * ready once it holds a page; bridge calls go to the page's avidBridge object.
 */
public class AvidBridge {
	
	public static boolean isReady(WebView webView) {
		return webView != null && webView.getUrl() != null;
	}
	
	public static void callAvidBridge(WebView webView, String call) {
		evaluateScript(webView, "if (window.avidBridge) { avidBridge." + call + "; }");
	}
	
	public static void evaluateScript(WebView webView, String script) {
		if (webView != null) {
			webView.evaluateJavascript(script, null);
		}
	}
	
}

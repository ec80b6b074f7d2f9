/*
 * Chrome client tied to a VideoWebView whose console, alert and prompt callbacks all defer to the
 * base WebChromeClient, so dialogs and console output get the default handling. These methods
 * never read the stored webView field; they use the view passed in, and in onJsAlert and
 * onJsPrompt that parameter hides the field.
 */
package com.zalbevo.video;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class VideoWebChromeClient extends WebChromeClient {

    final VideoWebView webView;

    VideoWebChromeClient(VideoWebView webView) {
        this.webView = webView;
    }

    @Override /* android.webkit.WebChromeClient */
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    @Override /* android.webkit.WebChromeClient */
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        return super.onJsAlert(webView, url, message, jsResult);
    }

    @Override /* android.webkit.WebChromeClient */
    public final boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
    }
}

/*
 * Chrome client whose console, alert and title callbacks defer to WebChromeClient and whose
 * progress callback is empty, as the default one is too, so it behaves like the base client. It
 * holds no state.
 */
package com.zalbevo.video;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class DianWebChromeClient extends WebChromeClient {
  public final boolean onConsoleMessage(ConsoleMessage consoleMessage)
  {
    return super.onConsoleMessage(consoleMessage);
  }

  public final boolean onJsAlert(WebView view, String url, String message, JsResult result)
  {
    return super.onJsAlert(view, url, message, result);
  }

  public final void onProgressChanged(WebView view, int newProgress)
  {
  }

  public final void onReceivedTitle(WebView view, String title)
  {
    super.onReceivedTitle(view, title);
  }
}

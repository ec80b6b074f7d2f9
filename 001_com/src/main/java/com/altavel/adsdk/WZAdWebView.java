package com.altavel.adsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import com.altavel.adsdk.net.HttpUtil;

import java.util.ArrayList;

/**
 * The web view an ad's HTML runs in. Its page reaches the SDK through the JavaScriptInterface
 * object named JS_OBJECT (setShowUrl, adWebClick, ...); the click URLs a page hands to adWebClick
 * are sent as tracks.
 */
public class WZAdWebView extends WebView {
	public static final String JS_OBJECT = "AltavelAd";
	private final JavaScriptInterface javaScriptInterface;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public WZAdWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		javaScriptInterface = new JavaScriptInterface(context);
		javaScriptInterface.setWebViewOnClickCallBack(new WebViewOnClickCallBack() {
			@Override
			public void onWebViewClick(ArrayList<String> clickUrls) {
				for (String url : clickUrls) {
					HttpUtil.AddTaskToQueueHead(url, Constants.MSG_TRACK, new ClickParser(), null);
				}
			}
		});
		addJavascriptInterface(javaScriptInterface, JS_OBJECT);
	}

	public void setAd(AdEntity ad) {
		javaScriptInterface.setAd(ad);
	}

	public void setBannerListener(AdBannerListener listener) {
		javaScriptInterface.setBannerListener(listener);
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		javaScriptInterface.setInterstitialAdListener(listener);
	}
}

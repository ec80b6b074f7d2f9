package com.jalnotra.mraid.listener;

/**
 * Device features an MRAID creative asks for through mraid:// commands.
 */
public interface MraidNativeListener {

	void mraidNativeFeatureOpenBrowser(String url);

	void mraidNativeFeatureSendSms(String url);

	void mraidNativeFeatureCallTel(String url);

	void mraidNativeFeatureDownload(String url);
}

package com.zalbevo.video;

/**
 * Callbacks of an InterstitialAd, all on the main thread.
 */
public interface InterstitialAdListener {

	void onAdReady();

	void onAdFailed(String errorReason);

	void onAdClick();

	void onAdPresent();

	void onAdDismissed();
}

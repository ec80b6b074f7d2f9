/*
 * Runs load-stage results on the looper this handler is bound to. A track id (1) starts the ad
 * request, either failure code (2, 3) goes to onAdFailed, success (4) calls onAdReady, and 5
 * restarts from a freshly loaded track id.
 */
package com.zalbevo.video;

import android.os.Handler;
import android.os.Message;

final class InterstitialAdHandler extends Handler {
	final InterstitialAd interstitialAd;

	InterstitialAdHandler(InterstitialAd interstitialAd) {
		this.interstitialAd = interstitialAd;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			this.interstitialAd.trackId = (String) msg.obj;
			this.interstitialAd.requestAds();
			break;
		case 2:
			this.interstitialAd.listener.onAdFailed((String) msg.obj);
			break;
		case 3:
			this.interstitialAd.listener.onAdFailed((String) msg.obj);
			break;
		case 4:
			this.interstitialAd.listener.onAdReady();
			break;
		case 5:
			// The stored track id is out of date: drop it and fetch a new one
			this.interstitialAd.trackId = null;
			this.interstitialAd.reloadTrackId();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}

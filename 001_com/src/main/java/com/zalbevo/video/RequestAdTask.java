/*
 * Requests the ad list using the ad's app, placement and track ids, and routes the result through
 * a RequestAdCallback.
 */
package com.zalbevo.video;

final class RequestAdTask implements Runnable {
	final InterstitialAd ad;

	RequestAdTask(InterstitialAd ad) {
		this.ad = ad;
	}

	@Override
	public final void run() {
		VideoRequests.requestInterstitialAdList(this.ad.context, this.ad.appId, this.ad.placementId, this.ad.trackId, new RequestAdCallback(this));
	}
}

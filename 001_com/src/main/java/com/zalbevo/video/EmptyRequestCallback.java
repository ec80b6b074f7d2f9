/*
 * LoadCallback whose success and failure callbacks do nothing; the stored ad is unused.
 */
package com.zalbevo.video;

final class EmptyRequestCallback implements LoadCallback {
	final InterstitialAd ad;
	
	EmptyRequestCallback(InterstitialAd ad) {
		this.ad = ad;
	}
	
	@Override
	public final void onSuccess() {}

	@Override
	public final void onFailure(String errorReason) {}
}

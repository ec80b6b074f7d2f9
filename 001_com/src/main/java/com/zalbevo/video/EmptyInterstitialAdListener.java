/*
 * Implements every InterstitialAdListener callback as a no-op; the stored InterstitialAd is never
 * read here.
 */
package com.zalbevo.video;

final class EmptyInterstitialAdListener implements InterstitialAdListener {
	final InterstitialAd ad;
	
	EmptyInterstitialAdListener(InterstitialAd ad) {
		this.ad = ad;
	}
	
	@Override
	public final void onAdReady() {}
	
	@Override
	public final void onAdFailed(String errorReason) {}
	
	@Override
	public final void onAdClick() {}

	@Override
	public final void onAdPresent() {}

	@Override
	public final void onAdDismissed() {}
}

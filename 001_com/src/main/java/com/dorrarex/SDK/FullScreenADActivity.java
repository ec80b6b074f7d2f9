package com.dorrarex.SDK;

/**
 * Plays a full-screen video ad: the interstitial flow with the video filling the screen on black.
 */
public class FullScreenADActivity extends InterstitialFADActivity {

	@Override
	protected String videoType() {
		return "full";
	}
}

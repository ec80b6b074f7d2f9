package com.zalbevo.video;

/**
 * The orientation an interstitial is laid out for.
 */
public enum ScreenOrientationTpye {
	LANDSCAPE,
	PORTRAIT
}

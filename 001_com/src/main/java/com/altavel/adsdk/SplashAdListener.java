/*
 * Callbacks for a splash ad being clicked or dismissed.
 */
package com.altavel.adsdk;

public interface SplashAdListener {
	void onSplashAdClick();

	void onSplashAdDismiss();
}

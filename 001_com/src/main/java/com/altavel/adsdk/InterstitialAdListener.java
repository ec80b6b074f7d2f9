/*
 * InterstitialAd fires ready, failed, show and close; JavaScriptInterface fires click.
 */
package com.altavel.adsdk;

public interface InterstitialAdListener
{

    void onInterstitialAdReady();

    void onInterstitialAdFailed(String reason);

    void onInterstitialAdShow();

    void onInterstitialAdClick();

    void onInterstitialAdClose();
}

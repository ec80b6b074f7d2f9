/*
 * Stand-in for the Smaato interstitial listener, with the callbacks platform.Smaato implements.
 */
package com.smaato.soma.interstitial;

public interface InterstitialAdListener {
    void onReadyToShow();

    void onWillShow();

    void onWillOpenLandingPage();

    void onWillClose();

    void onFailedToLoadAd();
}

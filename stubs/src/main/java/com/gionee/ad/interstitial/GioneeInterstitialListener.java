/*
 * Stand-in for the Gionee interstitial listener, with the callbacks platform.JinliChannelListener implements.
 */
package com.gionee.ad.interstitial;

public interface GioneeInterstitialListener {
    void onReceiveAd();

    void onFailedReceiveAd(int errorCode);

    void onDisplayAd();

    void onClosedAd();
}

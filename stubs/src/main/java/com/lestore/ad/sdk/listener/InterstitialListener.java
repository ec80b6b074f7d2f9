/*
 * Stand-in for the Lenovo interstitial listener, with the callbacks platform.Lenovo implements.
 */
package com.lestore.ad.sdk.listener;

public interface InterstitialListener {
    void onInterstitialShowSuccess(String message);

    void onInterstitialRequestFailed(String message);

    void onInterstitialDismiss();
}

/*
 * Stand-in for the Yumi interstitial listener, with the callbacks platform.YumiListener implements.
 */
package com.zenrimex.android.sdk.ads.publish.listener;

public interface IYumiInterstititalListener {
    void onInterstitialPrepared();

    void onInterstitialPreparedFailed(String reason);

    void onInterstitialExposure();

    void onInterstitialClicked();

    void onInterstitialClosed();
}

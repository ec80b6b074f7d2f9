/*
 * Adapts the GDT interstitial SDK. load builds an InterstitialAD, maps its receive, no-ad,
 * exposure, click and close callbacks onto mEvents and calls loadAD. showAd calls show without the
 * activity.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;

import com.qq.e.ads.interstitial.InterstitialAD;
import com.valretix.interstitialaggregationad.AggregationAdConfiguration;

/**
 * 插屏聚合广告
 * 第三方广告平台：广点通(GDT)插屏
 */
public class GDT extends InterstitialPlatform {
    private InterstitialAD mInterstitialAD;

    public GDT() {
        super("com.qq.e.ads.interstitial.InterstitialAD", AggregationAdConfiguration.GDTVersion, AggregationAdConfiguration.GDT);
    }

    @Override
    void load(Activity activity, String appKey, String blockId) {
        mInterstitialAD = new InterstitialAD(activity, appKey, blockId);
        mInterstitialAD.setADListener(new InterstitialAD.ADListener() {
            @Override
            public void onADReceive() {
                mEvents.ready();
            }

            @Override
            public void onNoAD(int errorCode) {
                // The numeric error code becomes the failure reason, e.g. errorCode 42 gives
                // "onNoAD 42".
                mEvents.failed("onNoAD " + errorCode);
            }

            @Override
            public void onADExposure() {
                mEvents.shown();
            }

            @Override
            public void onADClicked() {
                mEvents.clicked();
            }

            @Override
            public void onADClosed() {
                mEvents.closed();
            }
        });
        mInterstitialAD.loadAD();
    }

    @Override
    boolean isReady() {
        // Checks only that an object exists. Whether an ad arrived is left to the ready status
        // code that InterstitialPlatform.show checks first.
        return mInterstitialAD != null;
    }

    @Override
    void showAd(Activity activity) {
        mInterstitialAD.show();
    }
}

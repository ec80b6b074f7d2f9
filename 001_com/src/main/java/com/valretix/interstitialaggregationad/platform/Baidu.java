/*
 * Adapts the Baidu interstitial SDK. load creates an InterstitialAd for the block id alone, maps
 * its five callbacks onto mEvents and starts loading, and showAd displays it over the given
 * activity.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;

import com.baidu.mobads.InterstitialAd;
import com.valretix.interstitialaggregationad.AggregationAdConfiguration;

/**
 * 插屏聚合广告
 * 第三方广告平台：百度插屏
 */
public class Baidu extends InterstitialPlatform {
    private InterstitialAd mInterstitialAd;

    public Baidu() {
        super("com.baidu.mobads.InterstitialAd", AggregationAdConfiguration.BaiduVersion, AggregationAdConfiguration.Baidu);
    }

    @Override
    void load(Activity activity, String appKey, String blockId) {
        // Baidu's constructor takes only the block id, so appKey is not used here.
        mInterstitialAd = new InterstitialAd(activity, blockId);
        mInterstitialAd.setListener(new InterstitialAd.AdListener() {
            @Override
            public void onAdReady() {
                mEvents.ready();
            }

            @Override
            public void onAdFailed(String reason) {
                mEvents.failed(reason);
            }

            @Override
            public void onAdPresent() {
                mEvents.shown();
            }

            @Override
            public void onAdClick() {
                mEvents.clicked();
            }

            @Override
            public void onAdDismissed() {
                mEvents.closed();
            }
        });
        mInterstitialAd.loadAd();
    }

    @Override
    boolean isReady() {
        // Besides the ready status code checked in InterstitialPlatform.show, this also asks the
        // SDK whether the ad is loaded.
        return mInterstitialAd != null && mInterstitialAd.isAdReady();
    }

    @Override
    void showAd(Activity activity) {
        mInterstitialAd.showAd(activity);
    }
}

/*
 * Adapts the AdView interstitial SDK to InterstitialPlatform. load builds an AdInstlBIDView, wires
 * its callbacks into the shared PlatformEvents and requests an ad, and showAd displays it. A
 * failed request is retried once when the SDK-wide retry flag allows it.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.util.Log;

import com.jalnotra.adbid.AdInstlBIDView;
import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;

/**
 * 插屏聚合广告
 * 第三方广告平台：AdView插屏。请求失败时重试一次(AdView对同一事件可能回调两次)，关闭广告后SDK恢复重试
 */
public class Adview extends InterstitialPlatform {
    private static final String TAG = "InterstitialAd_Adview";
    /**
     * Replaced on every load. isReady only checks that one exists, so readiness itself rests on
     * the status code check in InterstitialPlatform.show.
     */
    private AdInstlBIDView mAdInstlBIDView;

    public Adview() {
        super("com.jalnotra.adbid.AdInstlBIDView", AggregationAdConfiguration.AdViewVersion, AggregationAdConfiguration.AdView);
    }

    @Override
    void load(Activity activity, String appKey, String blockId) {
        mAdInstlBIDView = new AdInstlBIDView(activity, appKey, blockId);
        mAdInstlBIDView.setAdInstlListener(new AdInstlBIDView.AdInstlListener() {
            @Override
            public void onAdReceived() {
                mEvents.ready();
            }

            @Override
            public void onAdFailed(String reason) {
                InterstitalAggregationSDK sdk = InterstitalAggregationSDK.getInstance();
                // The flag lives on the SDK singleton and is cleared before reloading, so a second
                // failure, or a duplicate failure callback, reaches mEvents.failed instead of
                // looping.
                if (sdk.getAdviewIsRetry()) {
                    Log.v(TAG, "Adview retry once: " + reason);
                    sdk.setAdviewIsRetry(false);
                    mAdInstlBIDView.loadAd();
                } else {
                    mEvents.failed(reason);
                }
            }

            @Override
            public void onAdDisplayed() {
                mEvents.shown();
            }

            @Override
            public void onAdClicked() {
                mEvents.clicked();
            }

            @Override
            public void onAdClosed() {
                mEvents.closed();
            }
        });
        mAdInstlBIDView.loadAd();
    }

    @Override
    boolean isReady() {
        return mAdInstlBIDView != null;
    }

    @Override
    void showAd(Activity activity) {
        mAdInstlBIDView.showAd();
    }
}

/*
 * Adapts the AdView native SDK. One AdViewNative is built on the first load and asked for a new ad
 * on each load. Every received ad replaces the last one and is handed to cacheNative, which
 * downloads its images before reporting ready.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.view.View;

import com.jalnotra.adnative.AdViewNative;
import com.valretix.interstitialaggregationad.AggregationAdConfiguration;

/**
 * 原生聚合广告
 * 第三方广告平台：AdView原生
 */
public class AdviewNative extends NativePlatform {
    private AdViewNative mAdViewNative;
    /**
     * Holds the latest ad delivered. Exposure and clicks always go to this one, and click reports
     * false until an ad has arrived.
     */
    private AdViewNative.NativeAdModel mNativeAd;

    public AdviewNative() {
        super("com.jalnotra.adnative.AdViewNative", AggregationAdConfiguration.AdViewVersion, AggregationAdConfiguration.AdView);
    }

    @Override
    void load(Activity activity, String appKey, String blockId) {
        // 之后的预加载复用同一个AdViewNative
        if (mAdViewNative == null) {
            // The appKey, blockId and listener given here stay bound for all later requests, and
            // the arguments of later loads are not used.
            mAdViewNative = new AdViewNative(activity, appKey, blockId, new AdViewNative.NativeAdListener() {
                @Override
                public void onNativeAdReceived(AdViewNative.NativeAdModel ad) {
                    mNativeAd = ad;
                    mEvents.cacheNative(ad.getIconUrl(), ad.getImgUrl(), ad.getTitle(), ad.getDesc());
                }

                @Override
                public void onNativeAdFailed(String reason) {
                    mEvents.failed(reason);
                }
            });
        }
        mAdViewNative.requestAd();
    }

    @Override
    void expose(View view) {
        if (mNativeAd != null) {
            mNativeAd.onExposured(view);
        }
    }

    @Override
    boolean click(View view) {
        if (mNativeAd != null) {
            mNativeAd.onClicked(view);
        }
        return mNativeAd != null;
    }
}

/*
 * Adapts the InMobi native SDK. The first load parses the placement id and creates one
 * InMobiNative, whose listener stores each received ad and passes its assets to cacheNative. Every
 * load then asks that same object for a new ad.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.view.View;

import com.inmobi.ads.InMobiNative;
import com.valretix.interstitialaggregationad.AggregationAdConfiguration;

/**
 * 原生聚合广告
 * 第三方广告平台：InMobi原生，第三方广告位ID为数字placement id
 */
public class InmobiNative extends NativePlatform {
    private InMobiNative mInMobiNative;
    private InMobiNative.NativeAd mNativeAd;

    public InmobiNative() {
        super("com.inmobi.ads.InMobiNative", AggregationAdConfiguration.InmobiVersion, AggregationAdConfiguration.Inmobi);
    }

    @Override
    void load(Activity activity, String appKey, String blockId) {
        // The block id is parsed only when the object is first built. Later loads reuse that
        // placement id whatever blockId they pass.
        if (mInMobiNative == null) {
            long placementId;
            try {
                placementId = Long.parseLong(blockId);
            } catch (NumberFormatException e) {
                mEvents.failed("placement id is not a number: " + blockId);
                // Returning here leaves mInMobiNative null, so the next preload parses the id
                // again.
                return;
            }
            mInMobiNative = new InMobiNative(activity, placementId, new InMobiNative.NativeAdListener() {
                @Override
                public void onAdLoadSucceeded(InMobiNative.NativeAd ad) {
                    mNativeAd = ad;
                    mEvents.cacheNative(ad.getIconUrl(), ad.getImgUrl(), ad.getTitle(), ad.getDesc());
                }

                @Override
                public void onAdLoadFailed(String reason) {
                    mEvents.failed(reason);
                }
            });
        }
        mInMobiNative.load();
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
        // Returns false until an ad has arrived, which keeps NativePlatform.click from reporting a
        // click.
        return mNativeAd != null;
    }
}

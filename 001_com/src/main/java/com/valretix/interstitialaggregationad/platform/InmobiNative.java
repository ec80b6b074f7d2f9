package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.inmobi.ads.InMobiNative;
import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * 原生聚合广告
 * 第三方广告平台：InMobi原生，第三方广告位ID为数字placement id；图片下载完成后就绪
 */
public class InmobiNative extends BaseNativePlatform {

    private static final String TAG = "InterstitialAd_Inmobi_Native";
    private final PlatformEvents mEvents = new PlatformEvents(AggregationAdConfiguration.InmobiVersion,
            AggregationAdConfiguration.Inmobi, AggregationAdConfiguration.NativeAd);
    private InMobiNative mInMobiNative;
    private InMobiNative.NativeAd mNativeAd;

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
                        InterstitialAggregationAdEventListener listener) {
        try {
            Class.forName("com.inmobi.ads.InMobiNative");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.v(TAG, "Inmobi_Native preload: " + blockId + " " + ourBlockId);
        if (activity == null || mEvents.statusCode == 1) {
            return;
        }
        mEvents.request(activity, ourBlockId, listener);
        if (mInMobiNative == null) {
            long placementId;
            try {
                placementId = Long.parseLong(blockId);
            } catch (NumberFormatException e) {
                mEvents.failed("placement id is not a number: " + blockId);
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
    public void show(Activity activity, String blockId, NativeAdBean nativeAdBean, View nativeAdContainer) {
        Log.v(TAG, "show: " + nativeAdContainer);
        if (nativeAdContainer != null && mNativeAd != null) {
            mNativeAd.onExposured(nativeAdContainer);
        }
        mEvents.shown();
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.v(TAG, "getStatusCode: " + mEvents.statusCode);
        return mEvents.statusCode;
    }

    @Override
    public void unbindView(View nativeAdContainer, NativeAdBean nativeAdBean) {
    }

    @Override
    public void click(View view, NativeAdBean nativeAdBean) {
        Log.v(TAG, "click: " + view);
        if (view != null && mNativeAd != null) {
            mNativeAd.onClicked(view);
            mEvents.clicked();
        }
    }
}

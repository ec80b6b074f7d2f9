package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.jalnotra.adnative.AdViewNative;
import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * 原生聚合广告
 * 第三方广告平台：AdView原生，图片下载完成后就绪，曝光和点击交给AdView
 */
public class AdviewNative extends BaseNativePlatform {

    private static final String TAG = "InterstitialAd_Adview_Native";
    private final PlatformEvents mEvents = new PlatformEvents(AggregationAdConfiguration.AdViewVersion,
            AggregationAdConfiguration.AdView, AggregationAdConfiguration.NativeAd);
    private AdViewNative mAdViewNative;
    private AdViewNative.NativeAdModel mNativeAd;

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
                        InterstitialAggregationAdEventListener listener) {
        try {
            Class.forName("com.jalnotra.adnative.AdViewNative");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.v(TAG, "Adview_Native preload: " + blockId + " " + ourBlockId);
        if (activity == null || mEvents.statusCode == 1) {
            return;
        }
        mEvents.request(activity, ourBlockId, listener);
        // 之后的预加载复用同一个AdViewNative
        if (mAdViewNative == null) {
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

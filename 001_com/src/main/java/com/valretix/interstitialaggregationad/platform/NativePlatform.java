/*
 * Shared driver for native adapters. preload probes for the SDK class, marks the request as
 * loading and calls the subclass's load on the caller's thread. The ad becomes ready only after
 * cacheNative has downloaded its images. show exposes the ad on the caller's container and reports
 * it shown, and click reports a click only when the subclass passed it on.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * 新接入原生平台共用的流程：SDK类存在且不在请求中时请求广告，图片下载完成后就绪(mEvents.cacheNative)；
 * 展示时曝光给SDK，点击交给SDK
 */
abstract class NativePlatform extends BaseNativePlatform {
    private static final String TAG = "InterstitialAd_NativePlatform";
    private final String mProbeClass;
    final PlatformEvents mEvents;

    NativePlatform(String probeClass, String version, String name) {
        mProbeClass = probeClass;
        mEvents = new PlatformEvents(version, name, AggregationAdConfiguration.NativeAd);
    }

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
                        InterstitialAggregationAdEventListener listener) {
        try {
            Class.forName(mProbeClass);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.v(TAG, mProbeClass + " preload: " + blockId + " " + ourBlockId);
        // Only a request in progress blocks a new one, so a ready or shown ad can be requested
        // again, and the subclass replaces its stored ad when the new one arrives.
        if (activity == null || mEvents.statusCode == AggregationAdConfiguration.STATUS_CODE_LOADING) {
            return;
        }
        mEvents.request(activity, ourBlockId, listener);
        // request must come first, because it stores the activity that cacheNative later uses for
        // the download.
        load(activity, appKey, blockId);
    }

    @Override
    public void show(Activity activity, String blockId, NativeAdBean nativeAdBean, View nativeAdContainer) {
        Log.v(TAG, "show: " + nativeAdContainer);
        if (nativeAdContainer != null) {
            expose(nativeAdContainer);
        }
        // Reported as shown even with a null container, in which case the SDK gets no exposure.
        mEvents.shown();
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        return mEvents.statusCode;
    }

    @Override
    public void unbindView(View nativeAdContainer, NativeAdBean nativeAdBean) {
    }

    @Override
    public void click(View view, NativeAdBean nativeAdBean) {
        Log.v(TAG, "click: " + view);
        if (view != null && click(view)) {
            mEvents.clicked();
        }
    }

    /**
     * 请求一条原生广告，得到后交给mEvents.cacheNative，失败交给mEvents.failed
     */
    abstract void load(Activity activity, String appKey, String blockId);

    abstract void expose(View view);

    /**
     * @return 有已加载的广告并已把点击交给SDK
     */
    abstract boolean click(View view);
}

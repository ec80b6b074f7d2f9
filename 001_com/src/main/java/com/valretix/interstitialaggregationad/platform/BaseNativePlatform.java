/*
 * Contract for native ad adapters. preload requests an ad for our block id and getStatusCode
 * reports its state. show, click and unbindView act on a container view supplied by the caller,
 * together with the NativeAdBean drawn from the cache.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.view.View;

import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * 第三方原生广告平台适配器：广告由接入方的容器展示，曝光与点击交给第三方SDK
 */
public abstract class BaseNativePlatform {

    public abstract void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
                                 InterstitialAggregationAdEventListener listener);

    public abstract void show(Activity activity, String blockId, NativeAdBean nativeAdBean, View nativeAdContainer);

    public abstract int getStatusCode(String ourBlockId);

    public abstract void unbindView(View nativeAdContainer, NativeAdBean nativeAdBean);

    public abstract void click(View view, NativeAdBean nativeAdBean);
}

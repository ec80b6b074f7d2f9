/*
 * Contract for interstitial and splash adapters. preload starts a request and stores the listener,
 * getStatusCode is polled to decide readiness, and show displays the ad.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;

import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * 第三方插屏/开屏平台适配器。状态码：0 初始化,1 请求中,2 就绪,3 已展示,4 失败
 */
public abstract class BasePlatform {

    public abstract void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
                                 InterstitialAggregationAdEventListener listener);

    public abstract void show(Activity activity, String blockId, String ourBlockId);

    public abstract int getStatusCode(String ourBlockId);
}

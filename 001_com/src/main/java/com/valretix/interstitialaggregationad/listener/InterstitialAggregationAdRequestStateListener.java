/*
 * Callback interface that follows a configuration request from start to success or a failure code,
 * and then to completion for an appKey.
 */
package com.valretix.interstitialaggregationad.listener;

/**
 * 配置请求状态回调，在主线程回调
 */
public interface InterstitialAggregationAdRequestStateListener {
    void onRequestStart();

    void onRequestSuccess();

    void onRequestFailed(int code);

    void onConfigRequestFinished(String appKey);
}

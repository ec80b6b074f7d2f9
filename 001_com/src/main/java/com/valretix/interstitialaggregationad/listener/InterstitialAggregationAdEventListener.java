/*
 * Callback interface for an interstitial ad's lifecycle in a block: cache ready, shown, clicked,
 * closed or failed, each with the Activity and blockId involved.
 */
package com.valretix.interstitialaggregationad.listener;

import android.app.Activity;

/**
 * 广告事件回调
 */
public interface InterstitialAggregationAdEventListener {
    void onAdClick(Activity activity, String blockId);

    void onAdShow(Activity activity, String blockId);

    void onAdFailed(Activity activity, String blockId);

    void onAdClose(Activity activity, String blockId);

    void onCacheReady(Activity activity, String blockId);
}

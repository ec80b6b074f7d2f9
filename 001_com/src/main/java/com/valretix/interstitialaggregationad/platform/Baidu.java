package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.InterstitialAd;
import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * 插屏聚合广告
 * 第三方广告平台：百度插屏
 */
public class Baidu extends BasePlatform {

    private static final String TAG = "InterstitialAd_Baidu";
    private final PlatformEvents mEvents = new PlatformEvents(AggregationAdConfiguration.BaiduVersion,
            AggregationAdConfiguration.Baidu, AggregationAdConfiguration.InterstitialAd);
    private InterstitialAd mInterstitialAd;

    @Override
    public void preload(final Activity activity, String appKey, final String blockId, String appSecret, String ourBlockId,
                        InterstitialAggregationAdEventListener listener) {
        try {
            Class.forName("com.baidu.mobads.InterstitialAd");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.v(TAG, "Baidu preload: " + blockId + " " + ourBlockId);
        if (activity == null || TextUtils.isEmpty(blockId) || mEvents.statusCode == 1 || mEvents.statusCode == 2) {
            return;
        }
        mEvents.request(activity, ourBlockId, listener);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitialAd = new InterstitialAd(activity, blockId);
                mInterstitialAd.setListener(new InterstitialAd.AdListener() {
                    @Override
                    public void onAdReady() {
                        mEvents.ready();
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        mEvents.failed(reason);
                    }

                    @Override
                    public void onAdPresent() {
                        mEvents.shown();
                    }

                    @Override
                    public void onAdClick() {
                        mEvents.clicked();
                    }

                    @Override
                    public void onAdDismissed() {
                        mEvents.closed();
                    }
                });
                mInterstitialAd.loadAd();
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, final String ourBlockId) {
        Log.v(TAG, "Baidu show: " + ourBlockId);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd != null && mInterstitialAd.isAdReady() && mEvents.statusCode == 2) {
                    mEvents.showCalled(ourBlockId);
                    mInterstitialAd.showAd(activity);
                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.v(TAG, "Baidu getStatusCode: " + mEvents.statusCode);
        return mEvents.statusCode;
    }
}

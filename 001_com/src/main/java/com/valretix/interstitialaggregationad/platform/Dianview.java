package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;
import com.zalbevo.video.InterstitialAd;
import com.zalbevo.video.InterstitialAdListener;
import com.zalbevo.video.ScreenOrientationTpye;

/**
 * 插屏聚合广告
 * 第三方广告平台：点视(Dianview)插屏，按当前屏幕方向展示
 */
public class Dianview extends BasePlatform {

    private static final String TAG = "InterstitialAd_Dianview";
    private final PlatformEvents mEvents = new PlatformEvents(AggregationAdConfiguration.DianviewVersion,
            AggregationAdConfiguration.Dianview, AggregationAdConfiguration.InterstitialAd);
    private InterstitialAd mInterstitialAd;

    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, String appSecret, String ourBlockId,
                        InterstitialAggregationAdEventListener listener) {
        try {
            Class.forName("com.zalbevo.video.InterstitialAd");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.v(TAG, "Dianview preload: " + appKey + " " + blockId + " " + ourBlockId);
        if (activity == null || TextUtils.isEmpty(blockId) || mEvents.statusCode == 1 || mEvents.statusCode == 2) {
            return;
        }
        mEvents.request(activity, ourBlockId, listener);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitialAd = new InterstitialAd(activity, appKey, blockId);
                mInterstitialAd.setListener(new InterstitialAdListener() {
                    @Override
                    public void onAdReady() {
                        mEvents.ready();
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        mEvents.failed(reason);
                    }

                    @Override
                    public void onAdClick() {
                        mEvents.clicked();
                    }

                    @Override
                    public void onAdPresent() {
                        mEvents.shown();
                    }

                    @Override
                    public void onAdDismissed() {
                        mEvents.closed();
                    }
                });
                mInterstitialAd.load();
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, final String ourBlockId) {
        Log.v(TAG, "Dianview show: " + ourBlockId);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd != null && mInterstitialAd.isReady() && mEvents.statusCode == 2) {
                    mEvents.showCalled(ourBlockId);
                    boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                    mInterstitialAd.show(activity, landscape ? ScreenOrientationTpye.LANDSCAPE : ScreenOrientationTpye.PORTRAIT);
                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.v(TAG, "Dianview getStatusCode: " + mEvents.statusCode);
        return mEvents.statusCode;
    }
}

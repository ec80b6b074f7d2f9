/*
 * Adapts the Dianview interstitial SDK. load creates an InterstitialAd with the app key and block
 * id, forwards its callbacks to mEvents and loads. showAd shows the ad in the orientation the
 * activity currently has.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.res.Configuration;

import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.zalbevo.video.InterstitialAd;
import com.zalbevo.video.InterstitialAdListener;
import com.zalbevo.video.ScreenOrientationTpye;

/**
 * 插屏聚合广告
 * 第三方广告平台：点视(Dianview)插屏，按当前屏幕方向展示
 */
public class Dianview extends InterstitialPlatform {
    private InterstitialAd mInterstitialAd;

    public Dianview() {
        super("com.zalbevo.video.InterstitialAd", AggregationAdConfiguration.DianviewVersion, AggregationAdConfiguration.Dianview);
    }

    @Override
    void load(Activity activity, String appKey, String blockId) {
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

    @Override
    boolean isReady() {
        // Readiness needs both the SDK's own flag and, in InterstitialPlatform.show, the ready
        // status code.
        return mInterstitialAd != null && mInterstitialAd.isReady();
    }

    @Override
    void showAd(Activity activity) {
        // Only ORIENTATION_LANDSCAPE picks LANDSCAPE. Portrait and an undefined orientation both
        // fall to PORTRAIT, e.g. a phone held upright gives PORTRAIT.
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mInterstitialAd.show(activity, landscape ? ScreenOrientationTpye.LANDSCAPE : ScreenOrientationTpye.PORTRAIT);
    }
}

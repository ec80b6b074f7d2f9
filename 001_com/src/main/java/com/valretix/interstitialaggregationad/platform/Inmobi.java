/*
 * Adapts the InMobi interstitial SDK. load turns the block id into a numeric placement id, creates
 * an InMobiInterstitial with callbacks mapped onto mEvents and loads it. showAd shows it.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;

import com.inmobi.ads.InMobiInterstitial;
import com.valretix.interstitialaggregationad.AggregationAdConfiguration;

/**
 * 插屏聚合广告
 * 第三方广告平台：InMobi插屏，第三方广告位ID为数字placement id
 */
public class Inmobi extends InterstitialPlatform {
    private InMobiInterstitial mInMobiInterstitial;

    public Inmobi() {
        super("com.inmobi.ads.InMobiInterstitial", AggregationAdConfiguration.InmobiVersion, AggregationAdConfiguration.Inmobi);
    }

    @Override
    void load(Activity activity, String appKey, String blockId) {
        long placementId;
        try {
            // E.g. "1234567890" becomes 1234567890L. A non-numeric id such as "abc" throws, and
            // the request ends as failed without touching the SDK.
            placementId = Long.parseLong(blockId);
        } catch (NumberFormatException e) {
            mEvents.failed("placement id is not a number: " + blockId);
            // mInMobiInterstitial keeps any earlier object, but the failed status code stops show
            // from using it.
            return;
        }
        mInMobiInterstitial = new InMobiInterstitial(activity, placementId, new InMobiInterstitial.InterstitialAdListener() {
            @Override
            public void onAdLoadSucceeded() {
                mEvents.ready();
            }

            @Override
            public void onAdLoadFailed(String reason) {
                mEvents.failed(reason);
            }

            @Override
            public void onAdDisplayed() {
                mEvents.shown();
            }

            @Override
            public void onAdClicked() {
                mEvents.clicked();
            }

            @Override
            public void onAdDismissed() {
                mEvents.closed();
            }
        });
        mInMobiInterstitial.load();
    }

    @Override
    boolean isReady() {
        // Both the ready status code and the SDK's own isReady must hold before showAd runs.
        return mInMobiInterstitial != null && mInMobiInterstitial.isReady();
    }

    @Override
    void showAd(Activity activity) {
        mInMobiInterstitial.show();
    }
}

package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.inmobi.ads.InMobiInterstitial;
import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * 插屏聚合广告
 * 第三方广告平台：InMobi插屏，第三方广告位ID为数字placement id
 */
public class Inmobi extends BasePlatform {

    private static final String TAG = "InterstitialAd_Inmobi";
    private final PlatformEvents mEvents = new PlatformEvents(AggregationAdConfiguration.InmobiVersion,
            AggregationAdConfiguration.Inmobi, AggregationAdConfiguration.InterstitialAd);
    private InMobiInterstitial mInMobiInterstitial;

    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
                        InterstitialAggregationAdEventListener listener) {
        try {
            Class.forName("com.inmobi.ads.InMobiInterstitial");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.v(TAG, "Inmobi preload: " + blockId + " " + ourBlockId);
        if (activity == null || TextUtils.isEmpty(blockId) || mEvents.statusCode == 1 || mEvents.statusCode == 2) {
            return;
        }
        mEvents.request(activity, ourBlockId, listener);
        final long placementId;
        try {
            placementId = Long.parseLong(blockId);
        } catch (NumberFormatException e) {
            mEvents.failed("placement id is not a number: " + blockId);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
        });
    }

    @Override
    public void show(Activity activity, String blockId, final String ourBlockId) {
        Log.v(TAG, "Inmobi show: " + ourBlockId);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInMobiInterstitial != null && mInMobiInterstitial.isReady() && mEvents.statusCode == 2) {
                    mEvents.showCalled(ourBlockId);
                    mInMobiInterstitial.show();
                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.v(TAG, "Inmobi getStatusCode: " + mEvents.statusCode);
        return mEvents.statusCode;
    }
}

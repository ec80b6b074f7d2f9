/*
 * Receives the Yumi interstitial SDK's callbacks and repeats the shared flow by hand. Each
 * callback updates the Yumi adapter's statusCode, posts an interstitial analytics event under
 * Yumi's version and name, and notifies the aggregation listener with the adapter's current block
 * id. Failure changes state and notifies but posts no event, and click and close leave the status
 * code alone.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.AnalysisBuilder;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;
import com.zenrimex.android.sdk.ads.publish.listener.IYumiInterstititalListener;

/**
 * Description: Yumi插屏回调，设置Yumi的状态码并上报
 */
public class YumiListener implements IYumiInterstititalListener {

    private static final String TAG = "InterstitialAd_YumiListener";
    /**
     * Used only for analytics posts, while mActivity is the one passed to listener callbacks.
     */
    private final Context mContext;
    private final Activity mActivity;
    private final InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    private final Yumi mYumi;

    public YumiListener(Context context, Activity activity, InterstitialAggregationAdEventListener interstitialAggregationAdEventListener, Yumi yumi) {
        mContext = context;
        mActivity = activity;
        mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        mYumi = yumi;
    }

    @Override
    public void onInterstitialPrepared() {
        Log.v(TAG, "onInterstitialPrepared");
        mYumi.statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
        report(AggregationAdConfiguration.POST_CACHE_READY);
        // A null listener is tolerated; the state change and reporting still happen.
        if (null != mInterstitialAggregationAdEventListener) {
            // The block id is read from the adapter at each callback, so a later change there
            // shows up in events and callbacks.
            mInterstitialAggregationAdEventListener.onCacheReady(mActivity, mYumi.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialPreparedFailed(String reason) {
        Log.v(TAG, "onInterstitialPreparedFailed: " + reason);
        // Failure is not reported to analytics, the same as in PlatformEvents.failed.
        mYumi.statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
        if (null != mInterstitialAggregationAdEventListener) {
            mInterstitialAggregationAdEventListener.onAdFailed(mActivity, mYumi.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialExposure() {
        Log.v(TAG, "onInterstitialExposure");
        // Exposure counts as finished, the same state that PlatformEvents.shown sets.
        mYumi.statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
        report(AggregationAdConfiguration.POST_ONADSHOW);
        if (null != mInterstitialAggregationAdEventListener) {
            mInterstitialAggregationAdEventListener.onAdShow(mActivity, mYumi.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialClicked() {
        Log.v(TAG, "onInterstitialClicked");
        report(AggregationAdConfiguration.POST_ONADCLICK);
        if (null != mInterstitialAggregationAdEventListener) {
            mInterstitialAggregationAdEventListener.onAdClick(mActivity, mYumi.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialClosed() {
        Log.v(TAG, "onInterstitialClosed");
        report(AggregationAdConfiguration.POST_ONADCLOSE);
        if (null != mInterstitialAggregationAdEventListener) {
            mInterstitialAggregationAdEventListener.onAdClose(mActivity, mYumi.getOurBlockId());
        }
    }

    /**
     * Always tagged as an interstitial ad with Yumi's configured version and name. The type is
     * fixed here, unlike in PlatformEvents, which takes it per adapter.
     */
    private void report(String eventType) {
        AnalysisBuilder.getInstance().postEvent(mContext, InterstitalAggregationSDK.getInstance().generateReportInfoBean(mYumi.getOurBlockId(),
                eventType, AggregationAdConfiguration.YumiVersion, AggregationAdConfiguration.Yumi, AggregationAdConfiguration.InterstitialAd));
    }
}

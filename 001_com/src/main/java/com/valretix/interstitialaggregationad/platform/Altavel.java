/*
 * Adapts the Altavel interstitial SDK to the BasePlatform contract. preload validates its inputs
 * and posts a request event, then on the UI thread creates one InterstitialAd per adapter object,
 * wires its callbacks and starts a load. The callbacks move statusCode to ready, finished or
 * failed, post analysis events and forward each event to the aggregation listener with the stored
 * block id. show displays the ad only when both the SDK and statusCode report ready, and
 * getStatusCode exposes statusCode so the caller can decide when to call show. preload must run
 * first, because show does nothing while mActivity is still null.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.AnalysisBuilder;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;
import com.altavel.adsdk.InterstitialAd;
import com.altavel.adsdk.InterstitialAdListener;

/**
 * 插屏聚合广告
 * 第三方广告平台：Altavel 插屏
 */

public class Altavel extends BasePlatform {

    /**
     * Adapter for Altavel interstitials. statusCode follows the same scheme: 1 loading, 2 ready, 3
     * shown, 4 error.
     */
    private static final String TAG = "InterstitialAd_Altavel";

    /**
     * Replaced by each preload that passes a non-null activity; show and every callback use it
     * rather than an activity argument.
     */
    private Activity mActivity;

    /**
     * Created once, in the first UI-thread run of preload; later preloads reuse it and only
     * reload.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Replaced only by a non-null listener, so passing null to a later preload keeps the earlier
     * listener.
     */
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;

    /**
     * Shared by preload, the SDK callbacks and show; validation failures write it on the calling
     * thread, everything else on the UI thread.
     */
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**
     * Read only when the InterstitialAd is first built, so a different appkey in a later preload
     * does not rebuild the ad.
     */
    private String mAppkey;

    private Context mContext;
    /**
     * Starts empty and is only overwritten by non-empty ids, so an empty ourBlockId keeps the
     * previous value.
     */
    private String mOurBlockId = "";

    /**
     * Wall-clock milliseconds of the latest loadInterstitialAd call; it drives the 7 second retry
     * gate below.
     */
    private long timeStamp;

    /**
     * 预加载广告
     *
     * @param activity
     * @param appkey
     * @param blockId
     * @param appSecret
     * @param ourBlockId
     * @param listener
     */
    @Override
    public void preload(final Activity activity, final String appkey, String blockId, String appSecret,
                        final String ourBlockId, InterstitialAggregationAdEventListener listener) {
        Class<?> altavel;
        try {
            // Checks at runtime that the Altavel SDK is present. If it is absent, preload returns
            // with nothing changed.
            altavel = Class.forName("com.altavel.adsdk.InterstitialAd");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (altavel == null) {
            return;
        }

        Log.v(TAG, "Altavel preload: " + appkey + " " + ourBlockId);
        if (listener != null) {
            this.mInterstitialAggregationAdEventListener = listener;
        }

        // The failure is recorded only in statusCode; onAdFailed is not called, and mActivity
        // keeps any activity from an earlier preload.
        if (activity == null) {
            Log.v(TAG, "activity error");
            statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            return;
        } else {
            this.mActivity = activity;
            this.mContext = activity.getApplicationContext();
        }

        // Checked after mActivity and mContext are stored, so even a call with an empty appkey
        // updates them.
        if (TextUtils.isEmpty(appkey)) {
            Log.e(TAG, "appKey error");
            statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            return;
        }

        mAppkey = appkey;
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // 数据上报
        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean("", AggregationAdConfiguration.POST_REQUEST_AD,
                        AggregationAdConfiguration.AltavelVersion, AggregationAdConfiguration.Altavel, AggregationAdConfiguration.InterstitialAd));

        // Creation and loading happen on the UI thread; preload returns before the load starts,
        // and the outcome arrives only through the callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd == null) {
                    // The SDK instance stays bound to this first activity; later preloads with
                    // another activity update mActivity but not this instance.
                    mInterstitialAd = new InterstitialAd(mActivity, mAppkey);
                    mInterstitialAd.setInterstitialAdListener(new InterstitialAdListener() {

                        @Override
                        public void onInterstitialAdReady() {
                            // The ready event is reported with an empty block id; the listener
                            // gets the block id stored by preload.
                            Log.v(TAG, "onInterstitialAdReady");
                            statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                            // 数据上报
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean("", AggregationAdConfiguration.POST_CACHE_READY,
                                            AggregationAdConfiguration.AltavelVersion, AggregationAdConfiguration.Altavel, AggregationAdConfiguration.InterstitialAd));

                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onCacheReady(mActivity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onInterstitialAdShow() {
                            Log.v(TAG, "onInterstitialAdShow");
                            // Leaving the ready state here means a second show call does nothing
                            // until a new load reports ready.
                            statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                            // 数据上报
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADSHOW,
                                            AggregationAdConfiguration.AltavelVersion, AggregationAdConfiguration.Altavel, AggregationAdConfiguration.InterstitialAd));

                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdShow(mActivity, mOurBlockId);
                            }
                        }

                        // A click changes no state; it only reports and forwards the event.
                        @Override
                        public void onInterstitialAdClick() {
                            Log.v(TAG, "onInterstitialAdClick");
                            // 数据上报
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLICK,
                                            AggregationAdConfiguration.AltavelVersion, AggregationAdConfiguration.Altavel, AggregationAdConfiguration.InterstitialAd));

                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdClick(mActivity, mOurBlockId);
                            }
                        }

                        // Closing leaves statusCode at finished, so a new preload is needed before
                        // the next show.
                        @Override
                        public void onInterstitialAdClose() {
                            Log.v(TAG, "onInterstitialAdClose");
                            // 数据上报
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLOSE,
                                            AggregationAdConfiguration.AltavelVersion, AggregationAdConfiguration.Altavel, AggregationAdConfiguration.InterstitialAd));

                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdClose(mActivity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onInterstitialAdFailed(String message) {
                            Log.v(TAG, "onInterstitialAdFailed: " + message);
                            // Unlike the other callbacks, a failure posts no analysis event; it
                            // only sets failed and notifies the listener.
                            statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;

                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdFailed(mActivity, mOurBlockId);
                            }
                        }
                    });
                    // statusCode and timeStamp are set before the load call, so a ready or failed
                    // callback fired during the call is not overwritten by loading.
                    statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                    timeStamp = System.currentTimeMillis();
                    mInterstitialAd.loadInterstitialAd();
                } else {
                    long currTime = System.currentTimeMillis();
                    // Example: a load at t=10000 ms and a preload at t=15000 ms give 5000, which
                    // is not above 7000, so only a warning is logged and statusCode is left as it
                    // was; a preload at t=17001 ms gives 7001 and reloads. The gate ignores
                    // statusCode, so a ready ad older than 7 seconds is reloaded as well.
                    if (currTime - timeStamp > 7000) {  //至少间隔7秒钟重试
                        statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                        timeStamp = System.currentTimeMillis();
                        mInterstitialAd.loadInterstitialAd();
                    } else {
                        Log.w(TAG, "Altavel must request interval 7 seconds!!!");
                    }
                }
            }
        });
    }

    /**
     * 启动广告
     *
     * @param activity
     * @param blockId
     * @param ourBlockId
     */
    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        // mOurBlockId is updated before the ready check, so later callbacks report this id even
        // when nothing is shown.
        Log.v(TAG, "Altavel show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // Without an earlier preload, mActivity is null and show returns silently; the activity
        // argument is never used.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both the SDK's isInterstitialAdReady and a ready statusCode are required; if
                    // either fails, no event is posted and the listener is not called.
                    if (mInterstitialAd != null && mInterstitialAd.isInterstitialAdReady()
                            && statusCode == AggregationAdConfiguration.STATUS_CODE_READY) {
                        // 数据上报
                        AnalysisBuilder.getInstance().postEvent(mContext,
                                InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW,
                                        AggregationAdConfiguration.AltavelVersion, AggregationAdConfiguration.Altavel, AggregationAdConfiguration.InterstitialAd));

                        // The ad is shown on mActivity from the latest preload, not on the
                        // activity passed to show.
                        mInterstitialAd.showInterstitialAd(mActivity);
                    }
                }
            });
        }
    }

    /**
     * 获取广告状态
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        // ourBlockId is ignored; the adapter tracks a single status for whatever block it last
        // served.
        Log.v(TAG, "Altavel getStatusCode: " + statusCode);
        return statusCode;
    }
}

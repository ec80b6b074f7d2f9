/*
 * Adapts the Smaato interstitial SDK to BasePlatform. preload checks that the SDK class exists,
 * validates the publisher and adspace ids and parses them as longs, posts a request event, and on
 * the UI thread either builds one Interstitial with a callback listener or reloads the existing
 * one. The callbacks update statusCode, post analysis events and forward each event to the
 * aggregation listener. show calls Interstitial.show only while statusCode is ready. The parsed
 * ids and the Interstitial's settings are fixed by the first successful setup, so later preloads
 * only reload, and show relies on mActivity from an earlier preload.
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
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

/**
 * 插屏聚合广告
 * 第三方广告平台：Smaato 插屏广告
 */

public class Smaato extends BasePlatform{
    private static final String TAG = "InterstitialAd_Smaato";

    /**
     * Replaced by each preload that passes a non-null activity; show and the callbacks use it
     * instead of their own activity arguments.
     */
    private Activity mActivity;

    /**
     * Built once, on the first UI-thread run; its publisher and adspace ids are set only at that
     * point.
     */
    private Interstitial mInterstitial;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;

    /**
     * Shared by preload, the callbacks and show; show acts only when this reads ready.
     */
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;

    private Context mContext;
    private String mOurBlockId = "";

    /**
     * -1 means not yet parsed; once a value is parsed, later appkey strings are ignored.
     */
    private long mAppkey = -1;
    /**
     * Follows the same parse-once rule as mAppkey, applied to blockId.
     */
    private long mBlockId = -1;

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
    public void preload(final Activity activity, final String appkey, final String blockId, String appSecret,
                        final String ourBlockId, InterstitialAggregationAdEventListener listener) {
        Log.v(TAG, "Smaato preload");

        Class<?> smatto;
        try {
            // If the SDK is absent, Class.forName throws and preload returns before any state is
            // touched, so statusCode stays as it was.
            smatto = Class.forName("com.smaato.soma.interstitial.Interstitial");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (smatto == null) {
            return;
        }

        // A null listener keeps any listener set by an earlier preload.
        if (listener != null) {
            this.mInterstitialAggregationAdEventListener = listener;
        }

        // The failure is recorded only in statusCode; the listener is not notified.
        if (activity == null) {
            Log.v(TAG, "activity error");
            statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            return;
        } else {
            this.mActivity = activity;
            this.mContext = activity.getApplicationContext();
        }

        // Emptiness is checked on every call, so an empty appkey fails preload even after an id
        // was parsed earlier.
        if (TextUtils.isEmpty(appkey)) {
            Log.e(TAG, "appKey error");
            statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            return;
        }
        // The id is parsed only while the field still holds -1, so the first valid value is kept
        // for this object's lifetime. A NumberFormatException sets status 4 and returns, so no ad
        // is requested with the id -1.
        if(-1 == mAppkey){
            try {
                mAppkey = Long.valueOf(appkey);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                return;
            }
        }

        if (TextUtils.isEmpty(blockId)) {
            Log.e(TAG, "blockId error");
            statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            return;
        }
        // Example: a first preload with blockId "123" fixes mBlockId at 123, and a later "456"
        // passes the empty check but is never parsed or used.
        if(-1 == mBlockId){
            try {
                mBlockId = Long.valueOf(blockId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                return;
            }
        }

        // Only a non-empty id replaces the stored one, which starts empty.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // 数据上报
        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_REQUEST_AD,
                        AggregationAdConfiguration.SmaatoVersion, AggregationAdConfiguration.Smaato, AggregationAdConfiguration.InterstitialAd));

        // The Interstitial is created and loaded on the UI thread; preload returns before the load
        // begins.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitial == null) {
                    mInterstitial = new Interstitial(mActivity);
                    mInterstitial.setInterstitialAdListener(new InterstitialAdListener() {
                        @Override
                        public void onReadyToShow() {
                            Log.v(TAG, "onReadyToShow: " + mOurBlockId);
                            // Unlike the Altavel adapter, the ready event is reported with the
                            // stored block id.
                            statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                            // 数据上报
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_CACHE_READY,
                                            AggregationAdConfiguration.SmaatoVersion, AggregationAdConfiguration.Smaato, AggregationAdConfiguration.InterstitialAd));
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onCacheReady(mActivity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onWillShow() {
                            Log.v(TAG, "onWillShow");
                            // onWillShow counts as shown: statusCode leaves ready, so a second
                            // show call does nothing until the next load reports ready.
                            statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                            // 数据上报
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADSHOW,
                                            AggregationAdConfiguration.SmaatoVersion, AggregationAdConfiguration.Smaato, AggregationAdConfiguration.InterstitialAd));
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdShow(mActivity, mOurBlockId);
                            }
                        }

                        // Opening the landing page is reported and forwarded as a click.
                        @Override
                        public void onWillOpenLandingPage() {
                            Log.v(TAG, "onWillOpenLandingPage");
                            // 数据上报
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLICK,
                                            AggregationAdConfiguration.SmaatoVersion, AggregationAdConfiguration.Smaato, AggregationAdConfiguration.InterstitialAd));
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdClick(mActivity, mOurBlockId);
                            }
                        }

                        // Closing changes no state; statusCode stays at finished.
                        @Override
                        public void onWillClose() {
                            Log.v(TAG, "onWillClose");
                            // 数据上报
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLOSE,
                                            AggregationAdConfiguration.SmaatoVersion, AggregationAdConfiguration.Smaato, AggregationAdConfiguration.InterstitialAd));

                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdClose(mActivity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onFailedToLoadAd() {
                            Log.v(TAG, "onFailedToLoadAd: " + mOurBlockId);
                            // A failed load posts no analysis event; it only sets failed and
                            // notifies the listener.
                            statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                            if (mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdFailed(mActivity, mOurBlockId);
                            }
                        }
                    });

                    Log.v(TAG, "设置appkey和广告位： " + mAppkey + "   " + mBlockId);
                    // The ids go into the ad settings only here, at creation; the reload branch
                    // below keeps them unchanged.
                    mInterstitial.getAdSettings().setPublisherId(mAppkey);
                    mInterstitial.getAdSettings().setAdspaceId(mBlockId);
                    mInterstitial.getAdSettings().setHttpsOnly(false);

                    // statusCode is set before the async load, so a callback that fires quickly is
                    // not overwritten by loading.
                    statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                    mInterstitial.asyncLoadNewBanner();
                } else {
                    // There is no time gate, unlike the Altavel adapter: each preload that passes
                    // validation reloads at once, even while a load is pending or an ad is ready.
                    statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                    mInterstitial.asyncLoadNewBanner();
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
    public void show(final Activity activity, String blockId, final String ourBlockId) {
        Log.v(TAG, "Smaato show: " + ourBlockId);
        // Updated before the UI-thread check, so later callbacks use this id even when nothing is
        // shown.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // Runs on mActivity from preload; the activity argument is not used.
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only statusCode is checked, with no readiness query to the SDK; when it is not
                // ready, nothing is posted or shown.
                if (mInterstitial != null && statusCode == AggregationAdConfiguration.STATUS_CODE_READY) {
                    // 数据上报
                    AnalysisBuilder.getInstance().postEvent(mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW,
                                    AggregationAdConfiguration.SmaatoVersion, AggregationAdConfiguration.Smaato, AggregationAdConfiguration.InterstitialAd));
                    mInterstitial.show();
                }
            }
        });
    }

    /**
     * 获取广告状态
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        Log.v(TAG, "Smaato getStatusCode: " + statusCode);
        // ourBlockId is ignored; one status covers the adapter.
        return statusCode;
    }
}

/*
 * Wraps an interstitial SDK whose ad is requested only at show time. Preload initializes the SDK
 * once and at once reports the slot ready; each show then builds a fresh Interstitial with its own
 * listener. That listener sets the status to finished on display and back to ready on dismiss or
 * request failure, so a later show can request again. Work is posted to a main-looper handler
 * shared by all instances, and show relies on the activity and context stored by the last preload.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lestore.ad.sdk.Interstitial;
import com.lestore.ad.sdk.LestoreAD;
import com.lestore.ad.sdk.listener.InterstitialListener;
import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.AnalysisBuilder;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * Description: 联想乐商店插屏广告
 * 预加载调用时直接回调状态为可显示，显示时重新请求广告，只要广告回调成功展示，则按照成功展示上报
 */
public class Lenovo extends BasePlatform {

    private static final String TAG = "InterstitialAd_Lenovo";
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;// 0 未准备,1 准备中,2 可显示,3 已展示,4 不可用
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    /**
     * Static and bound to the main looper, so posted work runs on the UI thread whichever thread
     * calls preload or show.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    /**
     * Activity from the most recent preload; show builds the Interstitial with it, not with the
     * activity passed to show.
     */
    private Activity mActivity;
    /**
     * Replaced on every show that finds the status ready; the previous instance is dropped.
     */
    private Interstitial mInterstitial = null; //此广告位每次显示重新请求
    /**
     * Guards the one-time SDK init across all preloads on this object.
     */
    private boolean initFrist = true;

    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret, final String ourBlockId,
            InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {

        Log.v(TAG, "Lenovo preload: " + ourBlockId);
        //判断联想插屏SDK包是否存在
        Class<?> clazz = null;

        try {
            // A missing SDK class ends preload silently, with the status unchanged and no
            // callback.
            clazz = Class.forName("com.lestore.ad.sdk.LestoreAD");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (clazz != null) {

            // Stored before the activity check, so even a failing preload replaces the listener; a
            // null keeps the earlier one.
            if (interstitialAggregationAdEventListener != null) {
                mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
            }

            if (null == activity) {
                Log.v(TAG, "activity error");
                // Failed makes show do nothing until a later preload with an activity resets the
                // status to ready.
                statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                return;
            }

            mActivity = activity;
            mContext = mActivity.getApplicationContext();

            //这里进行初始化，并且确保只初始化一次
            if (initFrist) {
                // Cleared before the init is posted, so a second preload, even one that runs
                // before the init does, does not post it again.
                initFrist = false;

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // This already runs on the main looper, so runOnUiThread executes the init
                        // at once rather than queuing it again.
                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                LestoreAD.init(mContext);
                            }
                        });
                    }
                });
            }

            // Ready is reported without loading anything; the actual request happens in show.
            statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
            if (null != mInterstitialAggregationAdEventListener) {
                mInterstitialAggregationAdEventListener.onCacheReady(mActivity, ourBlockId);
            }
        }
    }

    @Override
    public void show(final Activity activity, final String blockId, final String ourBlockId) {
        Log.v(TAG, "Lenovo show: " + blockId + " " + ourBlockId);
        // Empty or null ids fail at once through onAdFailed, and the status is left as it is.
        if (TextUtils.isEmpty(blockId) || TextUtils.isEmpty(ourBlockId)) {
            Log.v(TAG, "lenovo show blockId error!!!");
            if (null != mInterstitialAggregationAdEventListener) {
                mInterstitialAggregationAdEventListener.onAdFailed(activity, ourBlockId);
            }
            return;
        }

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Checked on the UI thread when the posted task runs, not when show is
                        // called. Only a preload that had an activity can have set ready, so
                        // mActivity and mContext are set by this point.
                        if (statusCode == AggregationAdConfiguration.STATUS_CODE_READY) {
                            //数据上报
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId, AggregationAdConfiguration.POST_REQUEST_AD,
                                    AggregationAdConfiguration.LenovoVersion, AggregationAdConfiguration.Lenovo, AggregationAdConfiguration.InterstitialAd
                                    ));
                            // Building the Interstitial is the only request made here; no separate
                            // load or show call follows.
                            mInterstitial = new Interstitial(mActivity, blockId, new InterstitialListener() {

                                @Override
                                public void onInterstitialShowSuccess(String message) {
                                    Log.v(TAG, "onInterstitialShowSuccess: " + message);
                                    // Finished makes further shows do nothing until a dismiss or
                                    // failure sets ready again.
                                    statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                                    //上报展示
                                    AnalysisBuilder.getInstance().postEvent(mContext,
                                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId, AggregationAdConfiguration.POST_ONADSHOW,
                                            AggregationAdConfiguration.LenovoVersion, AggregationAdConfiguration.Lenovo, AggregationAdConfiguration.InterstitialAd
                                            ));
                                    if (null != mInterstitialAggregationAdEventListener) {
                                        mInterstitialAggregationAdEventListener.onAdShow(mActivity, ourBlockId);
                                    }
                                }

                                @Override
                                public void onInterstitialRequestFailed(String message) {
                                    Log.v(TAG, "onInterstitialRequestFailed: " + message);
                                    // Back to ready, so the next show requests again.
                                    statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                                    if (null != mInterstitialAggregationAdEventListener) {
                                        mInterstitialAggregationAdEventListener.onAdFailed(mActivity, ourBlockId);
                                    }
                                }

                                @Override
                                public void onInterstitialDismiss() {
                                    Log.v(TAG, "onInterstitialDismiss");
                                    // Ready again after close, so every later show makes a fresh
                                    // request.
                                    statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                                    AnalysisBuilder.getInstance().postEvent(mContext,
                                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId, AggregationAdConfiguration.POST_ONADCLOSE,
                                            AggregationAdConfiguration.LenovoVersion, AggregationAdConfiguration.Lenovo, AggregationAdConfiguration.InterstitialAd
                                            ));
                                    if (null != mInterstitialAggregationAdEventListener) {
                                        mInterstitialAggregationAdEventListener.onAdClose(mActivity, ourBlockId);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.v(TAG, "Lenovo getStatusCode: " + statusCode);
        // The block id is ignored; one status covers the whole object.
        return statusCode;
    }

}

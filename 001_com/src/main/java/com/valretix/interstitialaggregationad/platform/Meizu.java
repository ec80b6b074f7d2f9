/*
 * Loads an interstitial ad through the SDK during preload and shows the cached ad on request,
 * keeping one status per object. A preload starts a new request only when the status is neither
 * loading nor ready, so repeat calls are ignored while a request is pending or an ad is waiting.
 * The SDK listener moves the status to ready on load, failed on no-ad or error, and finished on
 * close, and show acts only in the ready state. Callbacks report to the listener and activity
 * passed to the preload that created them, and load, exposure, click and close events are also
 * posted as reports.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.advertise.api.ClosableAdListener;
import com.meizu.advertise.api.Interstitial;
import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.AnalysisBuilder;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * Description: 魅族插屏广告
 */
public class Meizu extends BasePlatform {

    private static final String TAG = "InterstitialAd_Meizu";
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;// 0 未准备,1 准备中,2 准备完毕,3 已展示,4 准备失败
    /**
     * Built anew on each accepted preload; show uses the latest one.
     */
    private Interstitial mInterstitial;
    /**
     * Application context from the first preload's activity, reused for all reports.
     */
    private Context mContext;

    @Override
    public void preload(final Activity activity, String appKey, final String blockId, final String appSecret, final String ourBlockId,
            final InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {

        //判断魅族插屏SDK包是否存在
        Class<?> clazz = null;

        try {
            // A missing SDK class ends preload silently, with no callback and no status change.
            clazz = Class.forName("com.meizu.advertise.api.Interstitial");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (clazz != null) {

            Log.v(TAG, "Meizu preload: " + blockId + " " + ourBlockId);

            if (mContext == null) {
                // Set once, from the first activity, which must be non-null here.
                mContext = activity.getApplicationContext();
            }
            // An empty or null block id returns without a callback and leaves the status
            // unchanged.
            if (TextUtils.isEmpty(blockId)) {
                Log.e(TAG, "Meizu blockId is null!!!");
                return;
            }

            // Example: a first preload sees the initial status and sends a request; a second call
            // during loading is skipped; after onClose sets finished, or after a failure, the next
            // preload requests again.
            if (statusCode != AggregationAdConfiguration.STATUS_CODE_LOADING && statusCode != AggregationAdConfiguration.STATUS_CODE_READY) {
                //数据上报
                AnalysisBuilder.getInstance().postEvent(mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId, AggregationAdConfiguration.POST_REQUEST_AD,
                        AggregationAdConfiguration.MeizuVersion, AggregationAdConfiguration.Meizu, AggregationAdConfiguration.InterstitialAd
                        ));

                // The listener captures this call's activity and aggregation listener, so its
                // events go to them and not to those of later preloads.
                mInterstitial = new Interstitial(activity, blockId, new ClosableAdListener() {

                    @Override
                    public void onLoadFinished() {
                        Log.v(TAG, "onLoadFinished");
                        statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                        if (null != interstitialAggregationAdEventListener) {
                            interstitialAggregationAdEventListener.onCacheReady(activity, ourBlockId);
                        }
                        AnalysisBuilder.getInstance().postEvent(mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId, AggregationAdConfiguration.POST_CACHE_READY,
                                AggregationAdConfiguration.MeizuVersion, AggregationAdConfiguration.Meizu, AggregationAdConfiguration.InterstitialAd
                                ));
                    }

                    @Override
                    public void onNoAd(long code) {
                        Log.v(TAG, "onNoAd: " + code);
                        // No-ad and error both set failed, which lets the next preload start a new
                        // request.
                        statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                        if (null != interstitialAggregationAdEventListener) {
                            interstitialAggregationAdEventListener.onAdFailed(activity, ourBlockId);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        Log.v(TAG, "onError: " + message);
                        statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                        if (null != interstitialAggregationAdEventListener) {
                            interstitialAggregationAdEventListener.onAdFailed(activity, ourBlockId);
                        }
                    }

                    @Override
                    public void onExposure() {
                        Log.v(TAG, "onExposure");
                        // Exposure notifies and reports but leaves the status at ready; only
                        // onClose moves it on.
                        if (null != interstitialAggregationAdEventListener) {
                            interstitialAggregationAdEventListener.onAdShow(activity, ourBlockId);
                        }
                        AnalysisBuilder.getInstance().postEvent(mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId, AggregationAdConfiguration.POST_ONADSHOW,
                                AggregationAdConfiguration.MeizuVersion, AggregationAdConfiguration.Meizu, AggregationAdConfiguration.InterstitialAd
                                ));
                    }

                    @Override
                    public void onClick() {
                        Log.v(TAG, "onClick");
                        if (null != interstitialAggregationAdEventListener) {
                            interstitialAggregationAdEventListener.onAdClick(activity, ourBlockId);
                        }
                        AnalysisBuilder.getInstance().postEvent(mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId, AggregationAdConfiguration.POST_ONADCLICK,
                                AggregationAdConfiguration.MeizuVersion, AggregationAdConfiguration.Meizu, AggregationAdConfiguration.InterstitialAd
                                ));
                    }

                    @Override
                    public void onClose() {
                        Log.v(TAG, "onClose");
                        // Finished lets the next preload build a new Interstitial.
                        statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                        if (null != interstitialAggregationAdEventListener) {
                            interstitialAggregationAdEventListener.onAdClose(activity, ourBlockId);
                        }
                        AnalysisBuilder.getInstance().postEvent(mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId, AggregationAdConfiguration.POST_ONADCLOSE,
                                AggregationAdConfiguration.MeizuVersion, AggregationAdConfiguration.Meizu, AggregationAdConfiguration.InterstitialAd
                                ));
                    }
                });
                // Set only for a new request; the callbacks later move it on to 2 or 4. A preload
                // while loading or ready leaves the status as it is.
                statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
            }

        }
    }

    @Override
    public void show(final Activity activity, final String blockId, final String ourBlockId) {

        // A null activity returns at once with no callback.
        if (activity == null) {
            Log.e(TAG, "activity error!!!");
            return;
        }

        Log.v(TAG, "Meizu show: " + activity + " " + blockId + " " + ourBlockId);
        // Without a ready ad the call does nothing and no callback fires.
        if (mInterstitial != null && statusCode == AggregationAdConfiguration.STATUS_CODE_READY) {

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Runs on the UI thread; the status stays ready until the close callback
                    // arrives.
                    mInterstitial.show();
                }
            });
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.v(TAG, "Meizu getStatusCode: " + statusCode + " " + ourBlockId);
        // The block id is only logged; one status covers the whole object.
        return statusCode;
    }

}

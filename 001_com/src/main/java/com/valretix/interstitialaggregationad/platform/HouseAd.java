/*
 * Forwards interstitial requests to the house ad SDK and mirrors its callbacks into a status code,
 * analytics events and the aggregation listener. preload first checks that the SDK class can be
 * loaded, then validates the activity and block id. A missing activity or block id sets the status
 * to failed without touching the SDK. Otherwise preload sets loading and calls init with a
 * listener that moves the status to ready on load, failed on error and finished on show. show
 * displays only when the SDK reports a cached ad for the activity.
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

import idreamsky.housead.InterstitialHouseAdSDK;
import idreamsky.housead.listener.InterstitialHouseAdListener;

public class HouseAd extends BasePlatform{
    private static final String TAG = "InterstitialAd_HouseAd";
    private Activity mActivity;
    private Context mContext;
    /**
     * One value for all block ids; getStatusCode ignores its argument.
     */
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**
     * Starts empty and is set only by show, so analytics from callbacks before the first show
     * carry an empty block id, while listener calls use the ourBlockId preload captured.
     */
    private String mOurBlockId = "";
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;

    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret, final String ourBlockId, InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        // skip when the house ad SDK is not on the classpath
        try {
            Class<?> houseAd = Class.forName("idreamsky.housead.InterstitialHouseAdSDK");
            if(houseAd == null){
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.v(TAG,"HouseAd preload: " + appKey + ' ' + blockId + ' ' + ourBlockId);

        // A null listener keeps the one stored earlier.
        if (interstitialAggregationAdEventListener != null){
            mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        }

        // With a null activity or an empty block id no SDK call is made and no listener callback
        // fires; only the status becomes failed.
        if (activity == null){
            Log.e(TAG,"activity error");
            statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
        }else{
            // The activity is replaced on every valid preload, and callbacks pass this field on
            // rather than the activity the SDK hands them.
            mActivity = activity;
            mContext = mActivity.getApplicationContext();
            if (TextUtils.isEmpty(blockId)){
                Log.e(TAG,"blockId error");
                statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
            }else{
                statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                // The request event here and the cache-ready event below are posted with an empty
                // block id.
                AnalysisBuilder.getInstance().postEvent(mContext,
                        InterstitalAggregationSDK.getInstance().generateReportInfoBean("", AggregationAdConfiguration.POST_REQUEST_AD,
                                AggregationAdConfiguration.HouseAdVersion, AggregationAdConfiguration.HouseAd, AggregationAdConfiguration.InterstitialAd));
                InterstitialHouseAdSDK.getInstance().init(mActivity, appKey, blockId, new InterstitialHouseAdListener() {
                    @Override
                    public void onAdClose(Activity activity, String unitId) {
                        Log.v(TAG,"onAdClose");
                        AnalysisBuilder.getInstance().postEvent(mContext,
                                InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLOSE,
                                        AggregationAdConfiguration.HouseAdVersion, AggregationAdConfiguration.HouseAd, AggregationAdConfiguration.InterstitialAd));
                        if (mInterstitialAggregationAdEventListener != null){
                            // ourBlockId is the final preload parameter captured by this listener,
                            // so each init call's listener reports the id it was created with.
                            mInterstitialAggregationAdEventListener.onAdClose(mActivity, ourBlockId);
                        }
                    }

                    @Override
                    public void onAdFailed(Activity activity, String unitId, int errCode) {
                        Log.v(TAG,"onAdFailed: " + errCode);
                        statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                        if (mInterstitialAggregationAdEventListener != null){
                            mInterstitialAggregationAdEventListener.onAdFailed(mActivity, ourBlockId);
                        }
                    }

                    @Override
                    public void onAdClick(Activity activity, String unitId) {
                        Log.v(TAG,"onAdClick");
                        AnalysisBuilder.getInstance().postEvent(mContext,
                                InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLICK,
                                        AggregationAdConfiguration.HouseAdVersion, AggregationAdConfiguration.HouseAd, AggregationAdConfiguration.InterstitialAd));
                        if (mInterstitialAggregationAdEventListener != null){
                            mInterstitialAggregationAdEventListener.onAdClick(mActivity, ourBlockId);
                        }
                    }

                    @Override
                    public void onAdShow(Activity activity, String unitId) {
                        Log.v(TAG,"onAdShow");
                        // Showing sets finished; a later valid preload moves the status back to
                        // loading.
                        statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                        AnalysisBuilder.getInstance().postEvent(mContext,
                                InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADSHOW,
                                        AggregationAdConfiguration.HouseAdVersion, AggregationAdConfiguration.HouseAd, AggregationAdConfiguration.InterstitialAd));
                        if (mInterstitialAggregationAdEventListener != null){
                            mInterstitialAggregationAdEventListener.onAdShow(mActivity, ourBlockId);
                        }
                    }

                    @Override
                    public void onAdLoaded(Activity activity, String unitId) {
                        Log.v(TAG,"onAdLoaded");
                        statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                        AnalysisBuilder.getInstance().postEvent(mContext,
                                InterstitalAggregationSDK.getInstance().generateReportInfoBean("", AggregationAdConfiguration.POST_CACHE_READY,
                                        AggregationAdConfiguration.HouseAdVersion, AggregationAdConfiguration.HouseAd, AggregationAdConfiguration.InterstitialAd));
                        if (mInterstitialAggregationAdEventListener != null){
                            mInterstitialAggregationAdEventListener.onCacheReady(mActivity, ourBlockId);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        Log.v(TAG,"HouseAd show: " + ourBlockId);

        if (!TextUtils.isEmpty(ourBlockId)){
            mOurBlockId = ourBlockId;
        }

        // Without a cached ad show does nothing: no event, no callback, and the status is
        // unchanged.
        if (InterstitialHouseAdSDK.getInstance().getCacheReady(activity)){
            AnalysisBuilder.getInstance().postEvent(mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW,
                            AggregationAdConfiguration.HouseAdVersion, AggregationAdConfiguration.HouseAd, AggregationAdConfiguration.InterstitialAd));
            // The SDK show event is posted before display, tagged with the block id just stored.
            InterstitialHouseAdSDK.getInstance().show(activity);
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.v(TAG,"HouseAd getStatusCode: " + statusCode);
        return statusCode;
    }
}

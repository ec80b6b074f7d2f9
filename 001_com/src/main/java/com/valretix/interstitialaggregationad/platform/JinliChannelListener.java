/*
 * Receives the ad SDK's interstitial callbacks for JinliChannel. It writes each outcome into that
 * channel's public status field and passes the event on to the aggregation listener, using the
 * block id given at construction. Received, displayed and closed events are also posted as
 * reports; a failed receive is only logged.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.gionee.ad.interstitial.GioneeInterstitialListener;
import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.AnalysisBuilder;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * Description: 针对金立
 */
public class JinliChannelListener implements GioneeInterstitialListener {

    private static final String TAG = "InterstitialAd_JinliChannelListener";
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    private String mOurBlockId;
    private Activity mActivity;
    /**
     * Channel whose status field these callbacks write; its show and getStatusCode read that
     * field.
     */
    private JinliChannel mJinliChannel;
    private Context mContext;

    public JinliChannelListener(Activity activity, String ourBlockId, InterstitialAggregationAdEventListener interstitialAggregationAdEventListener,
            JinliChannel jinliChannel) {
        mActivity = activity;
        // Requires a non-null activity; JinliChannel checks for one before building this listener.
        mContext = mActivity.getApplicationContext();
        mOurBlockId = ourBlockId;
        mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        mJinliChannel = jinliChannel;
    }

    @Override
    public void onReceiveAd() {
        // The status is set before the aggregation listener is called, so a show issued from
        // onCacheReady on the UI thread already sees ready.
        mJinliChannel.statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
        if (null != mInterstitialAggregationAdEventListener) {
            mInterstitialAggregationAdEventListener.onCacheReady(mActivity, mOurBlockId);
        }
        AnalysisBuilder.getInstance().postEvent(mContext,
            InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_CACHE_READY,
                AggregationAdConfiguration.JinliChannelVersion, AggregationAdConfiguration.JinliChannel, AggregationAdConfiguration.InterstitialAd
                ));
    }

    @Override
    public void onFailedReceiveAd(int errorCode) {
        Log.v(TAG, "onFailedReceiveAd: " + errorCode);
        // Failed status lets callers see the error; JinliChannel's next preload calls loadAd again
        // on the same SDK object.
        mJinliChannel.statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
        if (null != mInterstitialAggregationAdEventListener) {
            mInterstitialAggregationAdEventListener.onAdFailed(mActivity, mOurBlockId);
        }
    }

    @Override
    public void onDisplayAd() {
        // Finished makes further shows of this ad do nothing until a later load reports ready
        // again.
        mJinliChannel.statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
        if (null != mInterstitialAggregationAdEventListener) {
            mInterstitialAggregationAdEventListener.onAdShow(mActivity, mOurBlockId);
        }
        //上报展示
        AnalysisBuilder.getInstance().postEvent(mContext,
            InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADSHOW,
                AggregationAdConfiguration.JinliChannelVersion, AggregationAdConfiguration.JinliChannel, AggregationAdConfiguration.InterstitialAd
                ));
    }

    @Override
    public void onClosedAd() {
        // Closing does not change the status.
        if (null != mInterstitialAggregationAdEventListener) {
            mInterstitialAggregationAdEventListener.onAdClose(mActivity, mOurBlockId);
        }
        AnalysisBuilder.getInstance().postEvent(mContext,
            InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLOSE,
                AggregationAdConfiguration.JinliChannelVersion, AggregationAdConfiguration.JinliChannel, AggregationAdConfiguration.InterstitialAd
                ));
    }

}

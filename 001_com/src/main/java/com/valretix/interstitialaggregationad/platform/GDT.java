package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.ads.interstitial.InterstitialAD;
import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * 插屏聚合广告
 * 第三方广告平台：广点通(GDT)插屏
 */
public class GDT extends BasePlatform {

    private static final String TAG = "InterstitialAd_GDT";
    private final PlatformEvents mEvents = new PlatformEvents(AggregationAdConfiguration.GDTVersion,
            AggregationAdConfiguration.GDT, AggregationAdConfiguration.InterstitialAd);
    private InterstitialAD mInterstitialAD;

    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, String appSecret, String ourBlockId,
                        InterstitialAggregationAdEventListener listener) {
        try {
            Class.forName("com.qq.e.ads.interstitial.InterstitialAD");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.v(TAG, "GDT preload: " + blockId + " " + ourBlockId);
        // 缺少activity或广告位时不请求；请求中或已就绪时不重复请求
        if (activity == null || TextUtils.isEmpty(blockId) || mEvents.statusCode == 1 || mEvents.statusCode == 2) {
            return;
        }
        mEvents.request(activity, ourBlockId, listener);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitialAD = new InterstitialAD(activity, appKey, blockId);
                mInterstitialAD.setADListener(new InterstitialAD.ADListener() {
                    @Override
                    public void onADReceive() {
                        mEvents.ready();
                    }

                    @Override
                    public void onNoAD(int errorCode) {
                        mEvents.failed("onNoAD " + errorCode);
                    }

                    @Override
                    public void onADExposure() {
                        mEvents.shown();
                    }

                    @Override
                    public void onADClicked() {
                        mEvents.clicked();
                    }

                    @Override
                    public void onADClosed() {
                        mEvents.closed();
                    }
                });
                mInterstitialAD.loadAD();
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, final String ourBlockId) {
        Log.v(TAG, "GDT show: " + ourBlockId);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAD != null && mEvents.statusCode == 2) {
                    mEvents.showCalled(ourBlockId);
                    mInterstitialAD.show();
                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.v(TAG, "GDT getStatusCode: " + mEvents.statusCode);
        return mEvents.statusCode;
    }
}

package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.jalnotra.adbid.AdInstlBIDView;
import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * 插屏聚合广告
 * 第三方广告平台：AdView插屏。同一次请求失败时重试一次(AdView对同一事件可能回调两次)，关闭广告后SDK恢复重试
 */
public class Adview extends BasePlatform {

    private static final String TAG = "InterstitialAd_Adview";
    private final PlatformEvents mEvents = new PlatformEvents(AggregationAdConfiguration.AdViewVersion,
            AggregationAdConfiguration.AdView, AggregationAdConfiguration.InterstitialAd);
    private AdInstlBIDView mAdInstlBIDView;

    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, String appSecret, String ourBlockId,
                        InterstitialAggregationAdEventListener listener) {
        try {
            Class.forName("com.jalnotra.adbid.AdInstlBIDView");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.v(TAG, "Adview preload: " + appKey + " " + blockId + " " + ourBlockId);
        if (activity == null || TextUtils.isEmpty(blockId) || mEvents.statusCode == 1 || mEvents.statusCode == 2) {
            return;
        }
        mEvents.request(activity, ourBlockId, listener);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdInstlBIDView = new AdInstlBIDView(activity, appKey, blockId);
                mAdInstlBIDView.setAdInstlListener(new AdInstlBIDView.AdInstlListener() {
                    @Override
                    public void onAdReceived() {
                        mEvents.ready();
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        InterstitalAggregationSDK sdk = InterstitalAggregationSDK.getInstance();
                        if (sdk.getAdviewIsRetry()) {
                            Log.v(TAG, "Adview retry once: " + reason);
                            sdk.setAdviewIsRetry(false);
                            mAdInstlBIDView.loadAd();
                        } else {
                            mEvents.failed(reason);
                        }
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
                    public void onAdClosed() {
                        mEvents.closed();
                    }
                });
                mAdInstlBIDView.loadAd();
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, final String ourBlockId) {
        Log.v(TAG, "Adview show: " + ourBlockId);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdInstlBIDView != null && mEvents.statusCode == 2) {
                    mEvents.showCalled(ourBlockId);
                    mAdInstlBIDView.showAd();
                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.v(TAG, "Adview getStatusCode: " + mEvents.statusCode);
        return mEvents.statusCode;
    }
}

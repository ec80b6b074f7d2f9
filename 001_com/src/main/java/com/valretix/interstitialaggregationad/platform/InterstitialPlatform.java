/*
 * Shared driver for interstitial adapters. preload checks that the SDK class is present, sets the
 * status to loading through mEvents.request and posts the subclass's load to the UI thread. show
 * posts a check that shows the ad only when it is ready. Subclasses supply load, isReady and
 * showAd and feed SDK callbacks into mEvents, which owns the status code.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * 新接入插屏平台共用的流程：SDK类存在、有activity和第三方广告位、且不在请求中或就绪时，在主线程创建SDK对象请求广告；
 * 就绪时在主线程展示。子类把SDK回调交给mEvents
 */
abstract class InterstitialPlatform extends BasePlatform {
    private static final String TAG = "InterstitialAd_Platform";
    /**
     * Fully qualified name of an SDK class. If Class.forName cannot find it, preload returns
     * silently with no status change or callback.
     */
    private final String mProbeClass;
    final PlatformEvents mEvents;

    InterstitialPlatform(String probeClass, String version, String name) {
        mProbeClass = probeClass;
        mEvents = new PlatformEvents(version, name, AggregationAdConfiguration.InterstitialAd);
    }

    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, String appSecret, String ourBlockId,
                        InterstitialAggregationAdEventListener listener) {
        try {
            Class.forName(mProbeClass);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.v(TAG, mProbeClass + " preload: " + blockId + " " + ourBlockId);
        // A request that is already loading or ready is not repeated, while after a failure or a
        // finished show a new preload starts over. An empty blockId also ends here silently.
        if (activity == null || TextUtils.isEmpty(blockId) || mEvents.statusCode == AggregationAdConfiguration.STATUS_CODE_LOADING
                || mEvents.statusCode == AggregationAdConfiguration.STATUS_CODE_READY) {
            return;
        }
        // Runs before the posted load, so the status is already loading when a second preload
        // arrives.
        mEvents.request(activity, ourBlockId, listener);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load(activity, appKey, blockId);
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, final String ourBlockId) {
        Log.v(TAG, mProbeClass + " show: " + ourBlockId);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread at run time. When the ad is not ready, nothing is shown
                // and no callback fires.
                if (mEvents.statusCode == AggregationAdConfiguration.STATUS_CODE_READY && isReady()) {
                    mEvents.showCalled(ourBlockId);
                    showAd(activity);
                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        return mEvents.statusCode;
    }

    /**
     * 创建SDK对象并请求广告，结果交给mEvents
     */
    abstract void load(Activity activity, String appKey, String blockId);

    abstract boolean isReady();

    abstract void showAd(Activity activity);
}

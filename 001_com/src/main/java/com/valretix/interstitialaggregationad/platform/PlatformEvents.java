/*
 * Turns third-party SDK callbacks into the aggregation layer's state: each method updates
 * statusCode, posts an analytics event chosen by ad type and calls the stored listener. Adapters
 * call request when a load starts, then ready or failed, then showCalled, shown, clicked and
 * closed. request must run first because it stores the activity that reporting and cacheNative
 * need. For native ads, cacheNative downloads the images and puts the bean in the cache before
 * calling ready.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.util.Log;

import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.AnalysisBuilder;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.download.NativeDownloadManager;
import com.valretix.interstitialaggregationad.listener.InterstitalDownloadListener;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;
import com.valretix.interstitialaggregationad.nativead.NativeCacheManager;

/**
 * 新接入平台的适配器共用：把第三方SDK的回调换算为状态码、数据上报和聚合回调。
 * 事件码按广告类型(1 插屏,3 开屏,4 原生)取：请求、就绪、调用展示、展示、点击、关闭
 */
class PlatformEvents {
    private static final String TAG = "InterstitialAd_PlatformEvents";
    private final String mVersion;
    private final String mName;
    private final String mAggrType;
    /**
     * Six event codes, indexed as request, ready, show called, shown, click and close. Native has
     * no show-called or close code, and report skips those null slots.
     */
    private final String[] mEventTypes;

    int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;// 0 未准备,1 准备中,2 准备完毕,3 已展示,4 准备失败
    Activity activity;
    /**
     * Starts empty. request and showCalled overwrite it only with non-empty values, so callbacks
     * reuse the last known block id.
     */
    String ourBlockId = "";
    InterstitialAggregationAdEventListener listener;

    PlatformEvents(String version, String name, String aggrType) {
        mVersion = version;
        mName = name;
        mAggrType = aggrType;
        // Anything that is neither splash nor native, including interstitial, gets the
        // interstitial codes.
        if (AggregationAdConfiguration.SplashAd.equals(aggrType)) {
            mEventTypes = new String[]{AggregationAdConfiguration.POST_REQUEST_SPLASH, AggregationAdConfiguration.POST_SPLASH_CACHE_READY,
                    AggregationAdConfiguration.POST_SDK_SHOW, AggregationAdConfiguration.POST_SPLASH_SHOW, AggregationAdConfiguration.POST_SPLASH_CLICK,
                    AggregationAdConfiguration.POST_SPLASH_CLOSE};
        } else if (AggregationAdConfiguration.NativeAd.equals(aggrType)) {
            mEventTypes = new String[]{AggregationAdConfiguration.POST_REQUEST_NATIVE_AD, AggregationAdConfiguration.POST_NATIVE_AD_CACHE_READY, null,
                    AggregationAdConfiguration.POST_REQUEST_NATIVE_AD_SHOW, AggregationAdConfiguration.POST_REQUEST_NATIVE_AD_CLICK, null};
        } else {
            mEventTypes = new String[]{AggregationAdConfiguration.POST_REQUEST_AD, AggregationAdConfiguration.POST_CACHE_READY, AggregationAdConfiguration.POST_SDK_SHOW,
                    AggregationAdConfiguration.POST_ONADSHOW, AggregationAdConfiguration.POST_ONADCLICK, AggregationAdConfiguration.POST_ONADCLOSE};
        }
    }

    /**
     * 记录本次请求的activity、我方广告位和回调(空值保留上次的)，上报请求事件并置为请求中
     */
    void request(Activity activity, String ourBlockId, InterstitialAggregationAdEventListener listener) {
        this.activity = activity;
        if (ourBlockId != null && ourBlockId.length() > 0) {
            this.ourBlockId = ourBlockId;
        }
        if (listener != null) {
            this.listener = listener;
        }
        // Reported only when activity is non-null, which holds unless the caller passed null.
        report(mEventTypes[0]);
        statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
    }

    void ready() {
        Log.v(TAG, mName + " ready");
        statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
        report(mEventTypes[1]);
        if (listener != null) {
            listener.onCacheReady(activity, ourBlockId);
        }
    }

    void failed(String reason) {
        Log.v(TAG, mName + " failed: " + reason);
        // No analytics event is posted for a failure; only the status code and the listener are
        // affected.
        statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
        if (listener != null) {
            listener.onAdFailed(activity, ourBlockId);
        }
    }

    /**
     * 上报调用展示事件，此后的事件记在本次展示的我方广告位下
     */
    void showCalled(String ourBlockId) {
        if (ourBlockId != null && ourBlockId.length() > 0) {
            this.ourBlockId = ourBlockId;
        }
        report(mEventTypes[2]);
    }

    void shown() {
        Log.v(TAG, mName + " shown");
        // Shown is treated as finished, which lets InterstitialPlatform.preload request again.
        statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
        report(mEventTypes[3]);
        if (listener != null) {
            listener.onAdShow(activity, ourBlockId);
        }
    }

    void clicked() {
        Log.v(TAG, mName + " clicked");
        // Clicks and closes leave statusCode unchanged.
        report(mEventTypes[4]);
        if (listener != null) {
            listener.onAdClick(activity, ourBlockId);
        }
    }

    void closed() {
        Log.v(TAG, mName + " closed");
        report(mEventTypes[5]);
        if (listener != null) {
            listener.onAdClose(activity, ourBlockId);
        }
    }

    /**
     * 原生广告：图片下载完成后进入缓存并就绪，下载失败则失败
     */
    void cacheNative(String iconUrl, String imageUrl, String title, String desc) {
        NativeAdBean nativeAdBean = new NativeAdBean();
        nativeAdBean.platformName = mName;
        nativeAdBean.ourBlockId = ourBlockId;
        nativeAdBean.iconUrl = iconUrl;
        nativeAdBean.imageUrl = imageUrl;
        nativeAdBean.title = title;
        nativeAdBean.desc = desc;
        // The click URL and ad id are left empty, since clicks here go to the SDK through
        // NativePlatform.click rather than to a URL.
        nativeAdBean.clickUrl = "";
        nativeAdBean.adId = "";
        // Uses the activity stored by request, so cacheNative must not run before request. The
        // download outcome decides between ready and failed.
        NativeDownloadManager.getInstance().download(activity.getApplicationContext(), ourBlockId, nativeAdBean, new InterstitalDownloadListener() {
            @Override
            public void onDownloadSucceeded(NativeAdBean nativeBean) {
                // The bean passed to this callback, not the one built above, goes into the cache
                // before listeners hear ready.
                NativeCacheManager.getInstance().putNativeBean(nativeBean);
                ready();
            }

            @Override
            public void onDownloadFailed(NativeAdBean nativeBean) {
                failed("image download failed");
            }
        });
    }

    private void report(String eventType) {
        // Skips null codes (native show-called and close) and any call made before an activity is
        // known, e.g. a splash that was preloaded but not yet shown.
        if (eventType != null && activity != null) {
            AnalysisBuilder.getInstance().postEvent(activity.getApplicationContext(), InterstitalAggregationSDK.getInstance()
                    .generateReportInfoBean(ourBlockId, eventType, mVersion, mName, mAggrType));
        }
    }
}

/*
 * Loads one native ad through the GDT SDK's NativeAD, turns the first result into a NativeAdBean
 * and passes that bean to NativeDownloadManager. Only when that download succeeds is the bean put
 * into NativeCacheManager and the status set to ready. preload builds the NativeAD and its
 * listener on the first call and reloads with the same object afterwards. show reports exposure on
 * the last loaded data reference and records it in a map keyed by title plus description. click
 * looks up that map with the clicked bean's title and description, so a click reaches the SDK only
 * after show has stored a matching ad.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.AnalysisBuilder;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.download.NativeDownloadManager;
import com.valretix.interstitialaggregationad.listener.InterstitalDownloadListener;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;
import com.valretix.interstitialaggregationad.nativead.NativeCacheManager;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.HashMap;
import java.util.List;

public class GDTNative extends BaseNativePlatform{
    private static final String TAG = "InterstitialAd_GDT_Native";

    private Activity mActivity;
    private Context mContext;
    /**
     * One value shared by every block id; getStatusCode ignores its argument and returns this,
     * moving from init to loading, then ready or failed, and finished after show.
     */
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
     private NativeAD nativeAD;
    /**
     * Starts empty and keeps the last non-empty ourBlockId given to preload; listener callbacks
     * read it when they fire, not when the request was made.
     */
    private String mOurBlockId = "";
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    /**
     * Maps title concatenated with description to the data reference shown under it, so click can
     * get back to the SDK object from a bean. Entries are only added, in show; two ads with equal
     * title and description share a key and the later one replaces the earlier.
     */
    private HashMap<String, NativeADDataRef> mHashMap = new HashMap<String, NativeADDataRef>();
    /**
     * Holds the first ad of the latest onADLoaded; show exposes whatever this refers to when it
     * runs.
     */
    private NativeADDataRef nativeADDataRef;

    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret, final String ourBlockId, InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        // skip when the GDT SDK is not on the classpath
        try {
            Class<?> nativeAD = Class.forName("com.qq.e.ads.nativ.NativeAD");
            if(nativeAD == null){
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.v(TAG,"GDT_Native preload: " + appKey + ' ' + blockId + ' ' + ourBlockId);
        // A null listener keeps the one stored by an earlier call.
        if (interstitialAggregationAdEventListener != null){
            mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        }
        // Activity and application context are taken on the first call only. mContext is what
        // every analytics event below is posted with.
        if (mContext == null){
            mActivity = activity;
            mContext = mActivity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(ourBlockId)){
            mOurBlockId = ourBlockId;
        }
        // The request event goes out before loading starts, tagged with mOurBlockId, which keeps
        // its earlier value when ourBlockId is empty.
        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_REQUEST_NATIVE_AD,
                        AggregationAdConfiguration.GDTVersion, AggregationAdConfiguration.GDT, AggregationAdConfiguration.NativeAd));

        // Later preloads reuse this NativeAD and its listener, so callbacks still use the activity
        // captured on the first call; the block id is the one the latest preload stored.
        if(nativeAD != null){
            // loadAD(1) asks for a single ad. Status is set to loading before the request, so
            // getStatusCode reports loading until a callback sets ready or failed.
            statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
            nativeAD.loadAD(1);
        }else{
            nativeAD = new NativeAD(mActivity, appKey, blockId, new NativeAD.NativeAdListener() {
                @Override
                public void onADLoaded(List<NativeADDataRef> list) {
                    Log.v(TAG,"onADLoaded: " + list.size());
                    // An empty list is treated as a failure, like onNoAD; when several ads arrive
                    // only the first is used.
                    if (list.size() > 0){
                        nativeADDataRef = list.get(0);
                        NativeAdBean nativeAdBean = new NativeAdBean();
                        nativeAdBean.platformName = "GDT";
                        nativeAdBean.ourBlockId = mOurBlockId;
                        nativeAdBean.iconUrl = nativeADDataRef.getIconUrl();
                        nativeAdBean.imageUrl = nativeADDataRef.getImgUrl();
                        nativeAdBean.title = nativeADDataRef.getTitle();
                        nativeAdBean.desc = nativeADDataRef.getDesc();
                        // The bean carries no click URL or ad id; clicks go back to the SDK
                        // through mHashMap in click instead.
                        nativeAdBean.clickUrl = "";
                        nativeAdBean.adId = "";

                        // Status reaches ready only after this download reports success, not when
                        // the SDK returns the ad, so it stays at loading in between.
                        NativeDownloadManager.getInstance().download(mContext, mOurBlockId, nativeAdBean, new InterstitalDownloadListener() {
                            @Override
                            public void onDownloadSucceeded(NativeAdBean nativeBean) {
                                Log.v(TAG,"onDownloadSucceeded: " + mOurBlockId);
                                statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
                                AnalysisBuilder.getInstance().postEvent(mContext,
                                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_NATIVE_AD_CACHE_READY,
                                                AggregationAdConfiguration.GDTVersion, AggregationAdConfiguration.GDT, AggregationAdConfiguration.NativeAd));
                                // The bean is cached before the listener hears onCacheReady, so a
                                // listener reading the cache at that point finds it.
                                NativeCacheManager.getInstance().putNativeBean(nativeBean);
                                if(mInterstitialAggregationAdEventListener != null) {
                                    mInterstitialAggregationAdEventListener.onCacheReady(activity, mOurBlockId);
                                }
                            }

                            @Override
                            public void onDownloadFailed(NativeAdBean nativeBean) {
                                Log.v(TAG,"onDownloadFailed");
                                statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                                if(mInterstitialAggregationAdEventListener != null) {
                                    mInterstitialAggregationAdEventListener.onAdFailed(activity,mOurBlockId);
                                }
                            }
                        });
                    }else{
                        statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                        if(mInterstitialAggregationAdEventListener != null) {
                            mInterstitialAggregationAdEventListener.onAdFailed(activity,mOurBlockId);
                        }
                    }
                }

                @Override
                public void onNoAD(int errorCode) {
                    Log.v(TAG,"onNoAD: " + errorCode);
                    statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                    if(mInterstitialAggregationAdEventListener != null) {
                        mInterstitialAggregationAdEventListener.onAdFailed(activity,mOurBlockId);
                    }
                }

                // Status changes of a data reference are ignored.
                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                }

                @Override
                public void onADError(NativeADDataRef nativeADDataRef, int errorCode) {
                    Log.v(TAG,"onADError: " + errorCode);
                    statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                    if(mInterstitialAggregationAdEventListener != null) {
                        mInterstitialAggregationAdEventListener.onAdFailed(activity,mOurBlockId);
                    }
                }
            });
            statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
            nativeAD.loadAD(1);
        }
    }

    @Override
    public void show(Activity activity, String blockId, NativeAdBean nativeAdBean, View nativeAdContainer) {
        Log.v(TAG,"show: " + nativeAdContainer);
        // With a null container, or before any ad has loaded, no exposure is reported, yet the
        // status still becomes finished and the show event and onAdShow still go out.
        if (nativeAdContainer != null && nativeADDataRef != null){
            nativeADDataRef.onExposured(nativeAdContainer);
            mHashMap.put(nativeADDataRef.getTitle()+nativeADDataRef.getDesc(),nativeADDataRef);
        }
        statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
        AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_REQUEST_NATIVE_AD_SHOW,
                        AggregationAdConfiguration.GDTVersion, AggregationAdConfiguration.GDT, AggregationAdConfiguration.NativeAd));
        if(mInterstitialAggregationAdEventListener != null) {
            // The listener gets the block id from the bean passed in, not mOurBlockId.
            mInterstitialAggregationAdEventListener.onAdShow(activity, nativeAdBean.ourBlockId);
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.v(TAG,"getStatusCode: " + statusCode );
        return statusCode;
    }

    /**
     * Nothing is undone here; the entry show added to mHashMap stays.
     */
    @Override
    public void unbindView(View nativeAdContainer, NativeAdBean nativeAdBean) {

    }

    @Override
    public void click(View view, NativeAdBean nativeAdBean) {
        Log.v(TAG,"click: " + view);
        // A click is forwarded only when show stored an ad under the bean's title plus
        // description, otherwise nothing is reported. For title "A" and description "B" the key is
        // "AB", the same key show built from the SDK reference.
        if (view != null && mHashMap != null){
            NativeADDataRef nativeADDataRefTemp = mHashMap.get(nativeAdBean.title+nativeAdBean.desc);
            if (nativeADDataRefTemp != null){
                nativeADDataRefTemp.onClicked(view);
                AnalysisBuilder.getInstance().postEvent(mContext,
                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_REQUEST_NATIVE_AD_CLICK,
                                AggregationAdConfiguration.GDTVersion, AggregationAdConfiguration.GDT, AggregationAdConfiguration.NativeAd));
                if(mInterstitialAggregationAdEventListener != null) {
                    // Reports with the activity kept from the first preload.
                    mInterstitialAggregationAdEventListener.onAdClick(mActivity,mOurBlockId);
                }
            }
        }
    }
}

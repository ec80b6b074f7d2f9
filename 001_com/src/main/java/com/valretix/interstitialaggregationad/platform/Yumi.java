/*
 * Drives the Yumi interstitial SDK entirely through reflection, with no compile-time reference to
 * its classes. preload confirms that the class exists, then on the UI thread creates a single
 * YumiInterstitial, attaches a YumiListener built with this adapter, and requests an ad; once an
 * instance exists, later preloads only log. show posts an event and calls showInterstitial
 * whenever an instance exists. statusCode and mOurBlockId are public, and the adapter passes
 * itself to YumiListener.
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

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 插屏聚合广告
 * 第三方广告平台：Yumi插屏
 */

public class Yumi extends BasePlatform {
    private static final String TAG = "InterstitialAd_Yumi";

    /**
     * In this file it is set only to loading or failed; no code here moves it to ready.
     */
    public int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**
     * Replaced only by non-empty ids; show reads it through getOurBlockId.
     */
    public String mOurBlockId = "";

    /**
     * Taken from the first preload's activity and then kept for every later call.
     */
    private Context mContext = null;

    /**
     * Assigned before yumiInterstitialInstance, so it is non-null whenever the instance is; show
     * relies on this for its method lookup.
     */
    private Class<?> yumiInterstitial = null;
    private Class<?> iYumiInterstititalListener = null;

    /**
     * Once non-null, preload never requests another ad; nothing in this file clears it.
     */
    private Object yumiInterstitialInstance;

    /**
     * Created only once, with the activity and listener of the preload that first builds the
     * instance.
     */
    private YumiListener mYumiListener = null;

    /**
     * 初始化SDK/预加载广告
     *
     * @param activity
     * @param appkey
     * @param blockId
     * @param appSecret
     * @param ourBlockId
     * @param listener
     */
    @Override
    public void preload(final Activity activity, final String appkey, String blockId, String appSecret,
                        final String ourBlockId, final InterstitialAggregationAdEventListener listener) {
        try {
            // A missing SDK makes Class.forName throw, and preload returns before touching any
            // state.
            Class<?> yumiClass = Class.forName("com.zenrimex.android.sdk.ads.publish.YumiInterstitial");
            if (yumiClass == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Log.v(TAG, "Yumi prelaod: " + appkey + " " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With an instance already present, this run posts no request event and makes
                    // no new request.
                    if (yumiInterstitialInstance != null) {
                        Log.v(TAG, "auto mode just load once");
                    } else {
                        // 数据上报
                        AnalysisBuilder.getInstance().postEvent(mContext,
                                InterstitalAggregationSDK.getInstance().generateReportInfoBean("", AggregationAdConfiguration.POST_REQUEST_AD,
                                        AggregationAdConfiguration.YumiVersion, AggregationAdConfiguration.Yumi, AggregationAdConfiguration.InterstitialAd));

                        yumiInterstitial = Class.forName("com.zenrimex.android.sdk.ads.publish.YumiInterstitial");

                        // If the SDK lacks a constructor taking (Activity, String, boolean),
                        // NoSuchMethodException is thrown and the catch below sets failed.
                        Constructor<?> con = yumiInterstitial.getConstructor(Activity.class, String.class, boolean.class);

                        yumiInterstitialInstance = con.newInstance(activity, appkey, true);

                        iYumiInterstititalListener = Class.forName("com.zenrimex.android.sdk.ads.publish.listener.IYumiInterstititalListener");
                        if (mYumiListener == null)
                            mYumiListener = new YumiListener(mContext, activity, listener, Yumi.this);
                        // getDeclaredMethod finds only methods declared on YumiInterstitial
                        // itself, not inherited ones.
                        Method setInterstitialEventListener = yumiInterstitial.getDeclaredMethod("setInterstitialEventListener", iYumiInterstititalListener);
                        setInterstitialEventListener.invoke(yumiInterstitialInstance, mYumiListener);

                        // Set before the request call, so a callback fired during the call is not
                        // overwritten by loading.
                        statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
                        Method requestYumiInterstitial = yumiInterstitial.getDeclaredMethod("requestYumiInterstitial");
                        requestYumiInterstitial.invoke(yumiInterstitialInstance);
                    }
                } catch (Exception e) {
                    // Any reflection error ends here; if it happens after yumiInterstitialInstance
                    // is assigned, the instance stays set and later preloads skip creation.
                    statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                    e.printStackTrace();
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
    public void show(Activity activity, String blockId, String ourBlockId) {
        Log.v(TAG, "Yumi show: " + ourBlockId + " " + yumiInterstitialInstance);
        // Only a non-empty id replaces the stored one before the show report uses it.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        try {
            // Here the activity argument is used only for this check; a finishing activity gets an
            // error log and nothing is shown.
            if (!activity.isFinishing()) {
                // statusCode is not checked: whenever an instance exists, an event is posted and
                // showInterstitial is invoked.
                if (yumiInterstitialInstance != null) {
                    // 数据上报
                    AnalysisBuilder.getInstance().postEvent(mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(this.getOurBlockId(), AggregationAdConfiguration.POST_SDK_SHOW,
                                    AggregationAdConfiguration.YumiVersion, AggregationAdConfiguration.Yumi, AggregationAdConfiguration.InterstitialAd));

                    Method showInterstitial = yumiInterstitial.getDeclaredMethod("showInterstitial", boolean.class);
                    showInterstitial.invoke(yumiInterstitialInstance, false);
                }
            } else {
                Log.e(TAG, "ERROR：activity has been destory!!!");
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取广告状态
     *
     * @param ourBlockId
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        Log.v(TAG, "Yumi getStatusCode: " + statusCode);
        // ourBlockId is ignored; the single statusCode field is returned.
        return statusCode;
    }

    /**
     * Public accessor for the current block id; show uses it for its report.
     */
    public String getOurBlockId() {
        return mOurBlockId;
    }

}

/*
 * Drives an interstitial ad SDK only through reflection, so preload just returns when the SDK
 * class cannot be found. The first successful preload builds the SDK ad object on the UI thread,
 * attaches a JinliChannelListener and starts loading 3000 ms later. Any later preload only calls
 * loadAd again on the same object. The status field is written by JinliChannelListener as SDK
 * callbacks arrive, and show reads it to decide whether to invoke the SDK's show. Every preload
 * that gets past the activity check posts a request-ad report, whether it builds a new object or
 * reuses one.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.AnalysisBuilder;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Description: 金立插屏广告
 */
public class JinliChannel extends BasePlatform {

    /**
     * A non-null gioneeInterstitialAd means the SDK object was built and its listener set; later
     * preloads then only call loadAd on the existing instance.
     */
    private Class<?> gioneeInterstitialAd = null;
    /**
     * Receiver for every reflective SDK call; the static newInstance factory sets it on the first
     * build, and it is reused afterwards.
     */
    private Object gioneeInterstitialAdInstance = null;
    private Class<?> gioneeInterstitialListener = null;
    /**
     * Holds the last non-null listener passed to preload; the JinliChannelListener gets the value
     * held at the moment the SDK object is first built.
     */
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    private static final String TAG = "InterstitialAd_JinliChannel";
    /**
     * Public so JinliChannelListener can move it to ready, failed or finished; nothing in this
     * class assigns it after initialization.
     */
    public int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**
     * Application context taken from the first non-null activity and kept for reports, so it does
     * not tie reports to that activity's lifetime.
     */
    private Context mContext;

    @Override
    public void preload(final Activity activity, String appKey, final String blockId, String appSecret, final String ourBlockId,
            final InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        Log.v(TAG, "JinliChannel preload: " + appKey + " " + blockId + " " + appSecret + " " + ourBlockId);

        //判断金立插屏SDK包是否存在
        Class<?> clazz = null;

        try {
            // Presence probe: a missing SDK throws ClassNotFoundException, which is caught here,
            // and preload returns with the status unchanged and no callback.
            clazz = Class.forName("com.gionee.ad.interstitial.GioneeInterstitialAd");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (clazz != null) {
            if (null == activity) {
                Log.e(TAG, "activity error!!!");
                return;
            }
            // Set once; activities from later calls do not replace it.
            if (mContext == null) {
                mContext = activity.getApplicationContext();
            }

            //数据上报
            AnalysisBuilder.getInstance().postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean(ourBlockId, AggregationAdConfiguration.POST_REQUEST_AD,
                    AggregationAdConfiguration.JinliChannelVersion, AggregationAdConfiguration.JinliChannel, AggregationAdConfiguration.InterstitialAd
                    ));

            // Object creation, listener setup and loading all run on the UI thread; preload itself
            // returns before any of it has to happen.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // A null listener keeps the one stored by an earlier call.
                        if (interstitialAggregationAdEventListener != null) {
                            mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
                        }

                        // gioneeInterstitialAd is assigned only after the listener has been
                        // attached, so if any earlier reflective step throws, it stays null and
                        // the next preload retries the whole build.
                        if (gioneeInterstitialAd != null) { //再次请求时，直接加载广告即可
                            Log.v(TAG, "JinliChannel preload again");

                            // getDeclaredMethod finds only methods declared on the SDK class
                            // itself, not inherited ones.
                            Method loadAd = gioneeInterstitialAd.getDeclaredMethod("loadAd");
                            loadAd.invoke(gioneeInterstitialAdInstance);
                        } else {
                            Class<?> adClass = Class.forName("com.gionee.ad.interstitial.GioneeInterstitialAd");

                            //通过反射调用静态函数初始化广告类
                            Method newInstance = adClass.getDeclaredMethod("newInstance", new Class[]{Activity.class, String.class});
                            // The receiver is null because newInstance is a static method.
                            gioneeInterstitialAdInstance = newInstance.invoke(null, activity, blockId);

                            //设置广告监听回调
                            gioneeInterstitialListener = Class.forName("com.gionee.ad.interstitial.GioneeInterstitialListener");
                            final JinliChannelListener jinliChannelListener = new JinliChannelListener(activity, ourBlockId,
                                    mInterstitialAggregationAdEventListener, JinliChannel.this);
                            Method setInterstitialListener = adClass.getDeclaredMethod("setInterstitialListener",
                                    new Class[]{gioneeInterstitialListener});
                            setInterstitialListener.invoke(gioneeInterstitialAdInstance, jinliChannelListener);
                            gioneeInterstitialAd = adClass;

                            // Created while running on the UI thread, so the delayed load also
                            // runs there.
                            Handler handler = new Handler();
                            // Only the first build waits 3000 ms before loading; repeat preloads
                            // call loadAd with no delay.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        //加载广告
                                        Method loadAd = gioneeInterstitialAd.getDeclaredMethod("loadAd");
                                        loadAd.invoke(gioneeInterstitialAdInstance);
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 3000);
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        // Errors thrown inside the SDK's own methods arrive wrapped in
                        // InvocationTargetException.
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void show(final Activity activity, final String blockId, final String ourBlockId) {
        Log.v(TAG, "JinliChannel show: " + ourBlockId);

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Both conditions must hold: the status becomes ready only through the
                    // listener's onReceiveAd, and the object check covers a show before any build.
                    // Otherwise nothing happens and no callback fires.
                    if (statusCode == AggregationAdConfiguration.STATUS_CODE_READY && gioneeInterstitialAd != null) {
                        Method show = gioneeInterstitialAd.getDeclaredMethod("show");
                        // On display the listener sets the status to finished, so a second show
                        // does nothing until a new load reports ready.
                        show.invoke(gioneeInterstitialAdInstance);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.v(TAG, "getStatusCode: " + statusCode);
        // The block id is ignored; one status covers the whole channel object.
        return statusCode;
    }

}

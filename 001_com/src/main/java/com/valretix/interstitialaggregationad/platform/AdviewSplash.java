/*
 * Shows an AdView splash ad in a transparent full-screen window laid over the activity. preload
 * only stores the keys and listener and marks the status ready, without any network request. show
 * then adds the overlay, creates the AdSpreadBIDView that fetches and renders into it, and routes
 * its callbacks to mEvents. Failure and close both remove the overlay before notifying.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jalnotra.adbid.AdInstlBIDView;
import com.jalnotra.adbid.AdSpreadBIDView;
import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;

/**
 * AdView开屏：preload只记录参数并报告就绪，show()时AdSpreadBIDView在窗口覆盖层中拉取并展示
 */
public class AdviewSplash extends BasePlatform {
    private static final String TAG = "InterstitialAd_Adview_Splash";
    /**
     * Built with the splash event codes. Its activity stays null until show calls request, so no
     * events are reported from preload.
     */
    private final PlatformEvents mEvents = new PlatformEvents(AggregationAdConfiguration.AdViewVersion,
            AggregationAdConfiguration.AdView, AggregationAdConfiguration.SplashAd);
    private String mAppkey;
    /**
     * Starts empty and keeps the last non-empty value, so a preload with an empty blockId reuses
     * the previous one; mAppkey likewise keeps its previous value.
     */
    private String mBlockId = "";
    private RelativeLayout mRelativeLayout;

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
                        InterstitialAggregationAdEventListener listener) {
        Log.v(TAG, "Adview_Splash preload");
        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        }
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mEvents.ourBlockId = ourBlockId;
        }
        mEvents.listener = listener;
        // Marked ready without loading, so callers that gate on getStatusCode go on to call show,
        // where the real request happens.
        mEvents.statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
    }

    @Override
    public void show(final Activity activity, String blockId, final String ourBlockId) {
        Log.v(TAG, "Adview_Splash show: " + mAppkey + ' ' + mBlockId + ' ' + ourBlockId);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null listener keeps the one stored by preload. request also records the
                // activity needed for reporting and sets the status to loading until the ad
                // answers.
                mEvents.request(activity, ourBlockId, null);
                mEvents.showCalled(ourBlockId);
                mRelativeLayout = new RelativeLayout(activity);
                mRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // Makes a transparent, full-screen application window on top of the activity, into
                // which the splash view draws.
                params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                params.format = PixelFormat.TRANSLUCENT;
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                params.gravity = Gravity.CENTER;
                // If adding the window fails, the error is only printed and the ad is still
                // created with the detached layout.
                try {
                    activity.getWindowManager().addView(mRelativeLayout, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new AdSpreadBIDView(activity, mAppkey, mBlockId, mRelativeLayout, new AdInstlBIDView.AdInstlListener() {
                    @Override
                    public void onAdReceived() {
                        mEvents.ready();
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        removeView(activity);
                        mEvents.failed(reason);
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
                        removeView(activity);
                        mEvents.closed();
                    }
                });
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        return mEvents.statusCode;
    }

    /**
     * Removes the overlay at once. Exceptions, such as when the view was never added, are printed
     * and swallowed so that the failed or closed callback that follows still runs.
     */
    private void removeView(Activity activity) {
        try {
            activity.getWindowManager().removeViewImmediate(mRelativeLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

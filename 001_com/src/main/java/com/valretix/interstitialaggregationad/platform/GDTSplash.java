/*
 * Shows a GDT splash ad inside a full-screen translucent overlay that it adds to the activity's
 * window itself. preload does no network work: it stores the app key, block ids and listener,
 * reads the screen size and marks the status ready at once. show then, on the UI thread, takes
 * down any earlier overlay, builds a new one, posts request and show events and creates a SplashAD
 * that draws into the inner layout. The overlay comes down again when the ad is dismissed or none
 * is available. Status is never changed after preload, so the same instance can be shown
 * repeatedly.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.AnalysisBuilder;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

import java.io.InputStream;

public class GDTSplash extends BasePlatform {
    private static final String TAG = "InterstitialAd_GDT_Splash";
    private Activity mActivity;
    private Context mContext;
    /**
     * Set to ready by preload and left there by every callback, so getStatusCode reports ready
     * whether or not an ad is later found.
     */
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;
    /**
     * The app key and block id keep the last non-empty values from preload; show builds SplashAD
     * from these, not from its own blockId argument.
     */
    private String mAppkey;
    private String mBlockId = "";
    private String mOurBlockId = "";
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;
    /**
     * Taken from the current mActivity by initWindowManager; removeView uses whichever manager was
     * stored last.
     */
    private WindowManager mWindowManager;
    /**
     * mRelativeLayout is the overlay added to the window; mImageLayout is its child that SplashAD
     * renders into.
     */
    private RelativeLayout mRelativeLayout;
    private RelativeLayout mImageLayout;
    /**
     * Screen size in pixels from the latest initWindowManager call; initView sizes the ad area
     * from it.
     */
    private int width , height;


    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret, String ourBlockId, InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        Log.v(TAG,"GDT_Splash preload");
        // Assigned even when null, so passing null clears an earlier listener.
        mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        // Only the first activity is kept here; show replaces it with the activity it is given.
        if (mActivity == null){
            mActivity = activity;
            mContext = mActivity.getApplicationContext();
        }
        // Empty values keep the earlier setting, so a later preload with empty ids reuses the ones
        // from before.
        if (!TextUtils.isEmpty(appKey)){
            mAppkey = appKey;
        }
        if (!TextUtils.isEmpty(blockId)){
            mBlockId = blockId;
        }
        if (!TextUtils.isEmpty(ourBlockId)){
            mOurBlockId = ourBlockId;
        }
        if (interstitialAggregationAdEventListener != null){
            mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        }

        // Ready is set without loading anything; the ad is requested only in show.
        statusCode = AggregationAdConfiguration.STATUS_CODE_READY;
        // Screen size is read here and again on each show.
        initWindowManager();
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        Log.v(TAG,"GDT_Splash preload: " + mAppkey + ' ' + mBlockId + ' ' + ourBlockId);
        // A null activity makes show do nothing, with no failure callback.
        if (null != activity){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // initView must run before SplashAD so getView() returns the new container.
                    // An overlay of an earlier show is taken down first, and the new one is added
                    // to the window of the activity show is given.
                    removeView();
                    // These follow removeView because it needs the window manager the old overlay
                    // was added with; switching first would remove through the new activity's
                    // manager.
                    mActivity = activity;
                    initWindowManager();
                    initView();
                    AnalysisBuilder.getInstance().postEvent(mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_REQUEST_SPLASH,
                                    AggregationAdConfiguration.GDTVersion, AggregationAdConfiguration.GDT, AggregationAdConfiguration.SplashAd));
                    AnalysisBuilder.getInstance().postEvent(mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW,
                                    AggregationAdConfiguration.GDTVersion, AggregationAdConfiguration.GDT, AggregationAdConfiguration.SplashAd));
                    // The SplashAD instance is not stored; only its listener ties it back to this
                    // object, and it uses the activity show was given.
                    new SplashAD(activity, getView(), mAppkey, mBlockId, new SplashADListener() {
                        @Override
                        public void onADDismissed() {
                            Log.v(TAG,"onADDismissed");
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SPLASH_CLOSE,
                                            AggregationAdConfiguration.GDTVersion, AggregationAdConfiguration.GDT, AggregationAdConfiguration.SplashAd));
                            // The overlay is taken down before the listener hears onAdClose.
                            removeView();
                            if (mInterstitialAggregationAdEventListener != null){
                                mInterstitialAggregationAdEventListener.onAdClose(activity,mOurBlockId);
                            }
                        }

                        @Override
                        public void onNoAD(int errorCode) {
                            Log.v(TAG,"onNoAD: " + errorCode);
                            // No ad: the overlay is removed and the failure reported, but
                            // statusCode stays ready.
                            removeView();
                            if(mInterstitialAggregationAdEventListener != null) {
                                mInterstitialAggregationAdEventListener.onAdFailed(activity,mOurBlockId);
                            }
                        }

                        @Override
                        public void onADPresent() {
                            Log.v(TAG,"onADPresent");
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SPLASH_SHOW,
                                            AggregationAdConfiguration.GDTVersion, AggregationAdConfiguration.GDT, AggregationAdConfiguration.SplashAd));
                            if (mInterstitialAggregationAdEventListener != null){
                                mInterstitialAggregationAdEventListener.onAdShow(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onADClicked() {
                            Log.v(TAG,"onADClicked");
                            AnalysisBuilder.getInstance().postEvent(mContext,
                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SPLASH_CLICK,
                                            AggregationAdConfiguration.GDTVersion, AggregationAdConfiguration.GDT, AggregationAdConfiguration.SplashAd));
                        }

                        @Override
                        public void onADTick(long millisUntilFinished) {
                            Log.v(TAG,"onADTick: " + millisUntilFinished);
                        }
                    }, 3000);
                }
            });
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        return statusCode;
    }

    private void initWindowManager(){
        // Reads the pixel size of the default display through mActivity's window manager, so
        // mActivity must be set before this runs.
        mWindowManager = (WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
        height = outMetrics.heightPixels;
        width = outMetrics.widthPixels;
    }

    private void initView(){
        mRelativeLayout = new RelativeLayout(mActivity);
        mRelativeLayout.setFocusable(true);
        mRelativeLayout.requestFocus(View.FOCUS_DOWN);
        mRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        mRelativeLayout.setVisibility(View.VISIBLE);
        mImageLayout = new RelativeLayout(mActivity);
        mImageLayout.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The ad area takes the full width and height × 1080 / 1280; on a 1920-pixel-tall screen
        // that is 1920 × 1080 / 1280 = 1620 pixels. The integer product is formed before the float
        // division.
        imageLayoutParams.height = (int) ((height * 1080 / 1280f));
        imageLayoutParams.width = width;
        imageLayoutParams.addRule(RelativeLayout.ABOVE);
        mImageLayout.setLayoutParams(imageLayoutParams);
        mRelativeLayout.addView(mImageLayout, imageLayoutParams);

        try {
            // A full-window translucent application window over the activity; if adding it throws,
            // the error is only printed and show still hands the unattached mImageLayout to
            // SplashAD.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.gravity = Gravity.CENTER;
            mWindowManager.addView(mRelativeLayout,layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ViewGroup getView(){
        return mImageLayout;
    }

    private void removeView(){
        if(mRelativeLayout != null){
            try {
                // removeViewImmediate detaches synchronously. Its exception when the overlay is
                // not attached (never added, or already taken down) is swallowed.
                mWindowManager.removeViewImmediate(mRelativeLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes an asset file into a drawable with the application's resources, returning null after
     * a warning when the asset cannot be opened or decoded.
     */
    private Drawable getResource(final String resName){
        Drawable drawable = null;
        AssetManager assetManager = mContext.getAssets(); //获得assets资源管理器
        try {
            InputStream inputStream = assetManager.open(resName);
            Bitmap map = BitmapFactory.decodeStream(inputStream);  //使用decodeStream
            if (map != null) {
                drawable = new BitmapDrawable(mContext.getResources(), map);
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (drawable == null) {
            Log.w(TAG, "Failed to drawable the picture resource");
            drawable = null;
        }
        return drawable;
    }
}

/*
 * Wraps one NativeAD SDK native ad as a full-screen interstitial that is drawn in code and added
 * straight to the activity's window. preload checks that the SDK class can be loaded and asks for
 * one ad. It then hands the ad's icon and image URLs to YSDownloadManager, and moves the shared
 * statusCode through loading, ready or failed. show parses the downloaded file names from those
 * URLs and builds a gray full-screen layer holding a white square card. It adds that layer through
 * WindowManager and reports exposure to the SDK. Close and card clicks are forwarded to analytics
 * and to the registered event listener.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.AnalysisBuilder;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.download.YSDownloadManager;
import com.valretix.interstitialaggregationad.listener.InterstitalDownloadListener;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;
import com.valretix.interstitialaggregationad.utility.ContextUtil;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance keeps a single ad, a single status and a single set of views, so each show replaces
 * the views built by the one before.
 */
public class GDTYS extends BasePlatform {

    private static final String TAG = "InterstitialAd_GDT_YS";
    private Activity mActivity;
    private Context mContext;
    /**
     * Holds the last non-empty ourBlockId passed to preload and tags every analytics report. It
     * stays empty until preload gets one.
     */
    private String mOurBlockId = "";
    /**
     * A single status for the whole instance: INIT, then LOADING at loadAD, then READY after both
     * images download or FAILED on any error, then FINISHED once the view is added to the window.
     * getStatusCode ignores its argument and returns this value.
     */
    private int statusCode = AggregationAdConfiguration.STATUS_CODE_INIT;

    private WindowManager mWindowManager;
    /**
     * mBaseRelativeLayout is the full-screen layer added to the window, and mAdBaseRelativeLayout
     * is the white card centred inside it.
     */
    private RelativeLayout mBaseRelativeLayout;
    private RelativeLayout mAdBaseRelativeLayout;
    private ImageView closeButton;
    private InterstitialAggregationAdEventListener mInterstitialAggregationAdEventListener;


    /**
     * Display size in pixels from initWindowManager. initView uses one of these as the base that
     * all view sizes are scaled from.
     */
    private int height;
    private int width;

    /**
     * View ids used by RelativeLayout BELOW and RIGHT_OF rules. Each must be unique among its
     * siblings, or a rule resolves to the wrong view.
     */
    private final int iconViewId = 1;
    private final int titleViewId = 2;
    private final int descViewId = 3;
    private final int closeButtonId = 4;
    private final int imageViewId = 5;

    /**
     * Ids that chain the rating stars left to right. The fifth star needs none because no rule
     * refers to it.
     */
    private final int starViewId1 = 11;
    private final int starViewId2 = 12;
    private final int starViewId3 = 13;
    private final int starViewId4 = 14;
    private NativeAD nativeAD;
    private NativeADDataRef nativeADDataRef;
    /**
     * Five flags, one per star, filled (true) or empty (false), set by setStar. isStar tells
     * initView whether a fresh rating is ready to draw.
     */
    private List<Boolean> star;
    private boolean isStar = false;

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, final String ourBlockId, InterstitialAggregationAdEventListener interstitialAggregationAdEventListener) {
        try {
            // Class.forName throws when the SDK is not on the classpath. The catch then returns,
            // so this platform does nothing without it.
            Class nativeADClass = Class.forName("com.qq.e.ads.nativ.NativeAD");
            if (nativeADClass == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Log.v(TAG, "GDT_YS preload: " + blockId + " " + ourBlockId);

        // A later preload with a null listener keeps the one already stored instead of clearing
        // it.
        if (interstitialAggregationAdEventListener != null) {
            mInterstitialAggregationAdEventListener = interstitialAggregationAdEventListener;
        }

        // The context is taken only from the first preload; show takes the activity it is given,
        // with its window manager. Activities passed to later preloads are used only for a first
        // NativeAD.
        if (mContext == null) {
            mActivity = activity;
            mContext = mActivity.getApplicationContext();
            initWindowManager();
        }

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // Reports the ad request before loading starts, tagged with mOurBlockId as it stands after
        // this call.
        AnalysisBuilder.getInstance()
            .postEvent(mContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_REQUEST_AD,
                        AggregationAdConfiguration.GDTVersion, AggregationAdConfiguration.GDT_YS, AggregationAdConfiguration.InterstitialAd));

        // Once created, the NativeAD is reused. Later preloads ask it for one more ad with the
        // appKey and blockId of the first call, and the new ones passed in are not used.
        if (nativeAD != null) {
            statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
            nativeAD.loadAD(1);
        }else {
            // The listener captures activity and ourBlockId from this first preload. Its download
            // and onAdFailed calls keep using those values for as long as the NativeAD lives.
            nativeAD = new NativeAD(activity, appKey, blockId, new NativeAD.NativeAdListener() {
                @Override
                public void onADLoaded(List<NativeADDataRef> list) {
                    Log.v(TAG, "onADLoaded: " + list.size());
                    // Only the first returned ad is used, since loadAD asks for one.
                    if (list.get(0) != null) {
                        // The ad is stored before its images finish downloading. show checks only
                        // that this field is set, not statusCode.
                        nativeADDataRef = list.get(0);

                        NativeAdBean nativeAdBean = new NativeAdBean();
                        nativeAdBean.platformName = "GDT_YS";
                        nativeAdBean.ourBlockId = ourBlockId;
                        nativeAdBean.iconUrl = nativeADDataRef.getIconUrl();
                        nativeAdBean.imageUrl = nativeADDataRef.getImgUrl();
                        // The icon and image are fetched before the status becomes READY. initView
                        // later reads them back from files named from these same URLs.
                        YSDownloadManager.getInstance().download(mContext, ourBlockId, nativeAdBean, new InterstitalDownloadListener() {
                            @Override
                            public void onDownloadSucceeded(NativeAdBean nativeBean) {
                                Log.v(TAG, "onDownloadSucceeded: " + ourBlockId);
                                statusCode = AggregationAdConfiguration.STATUS_CODE_READY;

                                AnalysisBuilder.getInstance()
                                    .postEvent(mContext,
                                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_CACHE_READY,
                                                AggregationAdConfiguration.GDTVersion, AggregationAdConfiguration.GDT_YS, AggregationAdConfiguration.InterstitialAd));
                            }

                            @Override
                            public void onDownloadFailed(NativeAdBean nativeBean) {
                                Log.v(TAG, "onDownloadFailed");
                                // A failed download leaves nativeADDataRef set, but the status
                                // tells callers not to show.
                                statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                            }
                        });
                    } else {
                        // A null first element is the only path here that notifies the listener.
                        // onNoAD, onADError and download failures change only the status.
                        statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                        if (mInterstitialAggregationAdEventListener != null) {
                            mInterstitialAggregationAdEventListener.onAdFailed(activity, ourBlockId);
                        }
                    }

                }

                @Override
                public void onNoAD(int errorCode) {
                    Log.v(TAG, "onNoAD: " + errorCode);
                    // Any SDK error marks the whole instance FAILED until the next preload sets
                    // LOADING again.
                    statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                }

                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                    Log.v(TAG, "onADStatusChanged");
                }

                @Override
                public void onADError(NativeADDataRef nativeADDataRef, int errorCode) {
                    Log.v(TAG, "onADError: " + errorCode);
                    statusCode = AggregationAdConfiguration.STATUS_CODE_FAILED;
                }
            });

            // The status is set before loadAD, so a callback that sets READY or FAILED is not
            // overwritten by it.
            statusCode = AggregationAdConfiguration.STATUS_CODE_LOADING;
            nativeAD.loadAD(1);
        }

    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {

        Log.v(TAG, "GDT_YS show: " + ourBlockId);
        // An empty ourBlockId or no loaded ad makes show return without any view, report or
        // callback.
        if (!TextUtils.isEmpty(ourBlockId)) {

            if (nativeADDataRef != null) {
                Log.v(TAG, "title：" + nativeADDataRef.getTitle() + " level：" + nativeADDataRef.getAPPScore()
                        + " isApp：" + nativeADDataRef.isAPP());

                // The ad is drawn on the activity show is given and added to its window.
                mActivity = activity;
                initWindowManager();
                // setStar must run before initView, which reads star and isStar. initWindowManager
                // must also run first so height and width match this activity.
                setStar(nativeADDataRef.getAPPScore());
                initView(ourBlockId, nativeADDataRef);
                show();
                // initView has already built the layout by this point, so onExposured gets a
                // non-null view even if the window addView runs later on the UI thread.
                nativeADDataRef.onExposured(getLayout());
            }
        }

    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.v(TAG, "GDT_YS getStatusCode: " + statusCode);
        return statusCode;
    }

    private void initWindowManager() {
        // Needs mActivity already set. Both callers assign it just before, and show also uses this
        // manager to add the layer.
        mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);

        // These are measured on the first preload and again on each show; initView uses them as
        // the layout base.
        height = dm.heightPixels;
        width = dm.widthPixels;
    }

    private void initView(final String ourBlockId, NativeADDataRef ad) {
        // 从广告图片URL中解析出已下载的图片文件名

        String iconName = null;
        try{
            // Takes the text between the first "/0/" and the last "/". For ".../0/abc/x" the name
            // is "abc". If the URL is null or the indexes cross, the exception is caught and the
            // name stays null.
            iconName = ad.getIconUrl().substring(ad.getIconUrl().indexOf("/0/") + 3, ad.getIconUrl().lastIndexOf("/"));
        }catch(Exception e){
            e.printStackTrace();
        }
        String imageName = null;
        try{
            imageName = ad.getImgUrl().substring(ad.getImgUrl().indexOf("/0/") + 3, ad.getImgUrl().lastIndexOf("/"));
        }catch(Exception e){
            e.printStackTrace();
        }

        // 基准RelativeLayout
        mBaseRelativeLayout = new RelativeLayout(mActivity);
        // Focus lets the layer receive key events once it is in the window.
        mBaseRelativeLayout.setFocusable(true);                 // 设置view可以获得焦点
        mBaseRelativeLayout.requestFocus(View.FOCUS_DOWN);      // 获得焦点
        mBaseRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        mBaseRelativeLayout.setVisibility(View.VISIBLE);        // 显示

        // 背景层ImageView
        ImageView baseImageView = new ImageView(mActivity);
        // MATCH_PARENT in both directions, so the gray layer covers the whole screen behind
        // the card.
        LayoutParams baseImageViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A gray layer at 0.95 alpha that almost hides the activity behind the card.
        baseImageView.setBackgroundColor(Color.GRAY);
        baseImageView.setAlpha(0.95f);                          // 设置透明度
        mBaseRelativeLayout.addView(baseImageView, baseImageViewParams);

        // mAdBaseRelativeLayout容纳窗口内原生广告的View
        mAdBaseRelativeLayout = new RelativeLayout(mActivity);
        // base is the longer screen side in the usual case: height in portrait, width in
        // landscape. Every size below is a fixed fraction of it.
        float base;
        if(ContextUtil.getOrientation(mActivity) == Configuration.ORIENTATION_PORTRAIT){         // 1-竖屏模式
            // 竖屏模式下mAdBaseRelativeLayout的布局
            LayoutParams mAdBaseRelativeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The card is a square half of base on each side. With a height of 1920 in portrait it
            // is 960 by 960, centred.
            mAdBaseRelativeLayoutParams.height = (int)(height * 0.5F);
            mAdBaseRelativeLayoutParams.width = (int)(height * 0.5F);
            mAdBaseRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            mAdBaseRelativeLayout.setBackgroundColor(Color.WHITE); // 设置白色背景
            mBaseRelativeLayout.addView(mAdBaseRelativeLayout, mAdBaseRelativeLayoutParams);
            base = height;
        }else{                                                 // 横屏模式
            // 横屏模式下mAdBaseRelativeLayout的布局
            LayoutParams mAdBaseRelativeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mAdBaseRelativeLayoutParams.height = (int)(width * 0.5F);
            mAdBaseRelativeLayoutParams.width = (int)(width * 0.5F);
            mAdBaseRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            mAdBaseRelativeLayout.setBackgroundColor(Color.WHITE); // 设置白色背景
            mBaseRelativeLayout.addView(mAdBaseRelativeLayout, mAdBaseRelativeLayoutParams);
            base = width;
        }

        // AD标志ImageView：位于底部左侧
        ImageView adLogoView = new ImageView(mActivity);
        LayoutParams adLogoViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 1/32 of base tall and 1/16 wide, so 60 by 120 when base is 1920.
        adLogoViewParams.height = (int)(0.03125F * base);
        adLogoViewParams.width = (int)(0.0625F * base);
        adLogoViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        adLogoViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        adLogoView.setImageDrawable(getResource("adLogo.png"));
        adLogoView.setScaleType(ScaleType.FIT_XY); // 拉伸图片填满
        adLogoView.setBackgroundColor(Color.TRANSPARENT); // 设置图片背景为透明
        // The logos and the close button go on the full-screen layer, not the card, so their
        // ALIGN_PARENT rules place them at the screen corners.
        mBaseRelativeLayout.addView(adLogoView, adLogoViewParams);

        // GDTLogo ImageView：位于底部右侧
        ImageView gdtLogoView = new ImageView(mActivity);
        LayoutParams gdtLogoViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        gdtLogoViewParams.height = (int)(0.03125F * base);
        gdtLogoViewParams.width = (int)(0.0390625F * base);
        gdtLogoViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        gdtLogoViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        gdtLogoView.setImageDrawable(getResource("GDTLogo.png"));
        gdtLogoView.setScaleType(ScaleType.FIT_XY); // 拉伸图片填满
        gdtLogoView.setBackgroundColor(Color.TRANSPARENT); // 设置图片背景为透明
        mBaseRelativeLayout.addView(gdtLogoView, gdtLogoViewParams);

        // Close ImageView：位于顶部右侧
        closeButton = new ImageView(mActivity);

        LayoutParams closeButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeButtonParams.height = (int)(0.03125F * base);
        closeButtonParams.width = (int)(0.03125F * base);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The close button is 1/32 of base square and inset 1/64 of base from the top and right
        // edges, so 60 px inset 30 px at a base of 1920.
        closeButtonParams.setMargins(0, (int)(0.015625F * base), (int)(0.015625F * base), 0);

        closeButton.setBackgroundColor(Color.TRANSPARENT); // 设置图片背景为透明
        closeButton.setImageDrawable(getResource("close.png"));
        closeButton.setScaleType(ScaleType.FIT_XY); // 拉伸图片填满
        closeButton.setId(closeButtonId);
        mBaseRelativeLayout.addView(closeButton, closeButtonParams);

        // ImageView : 原生广告的广告图片
        ImageView imageView = new ImageView(mActivity);
        LayoutParams imageViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The image is 9/32 of base tall and 1/2 wide, so it spans the full card width along its
        // top edge, 540 by 960 at a base of 1920.
        imageViewParams.height = (int)(0.28125F * base);
        imageViewParams.width = (int)(0.5F * base);
        imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        imageView.setBackgroundColor(Color.TRANSPARENT); // 设置图片背景为透明
        imageView.setScaleType(ScaleType.FIT_XY); // 拉伸图片填满
        // Reads the downloaded file straight from disk. decodeFile returns null when the file
        // cannot be decoded, and the ImageView is then left empty.
        Bitmap image = BitmapFactory.decodeFile(AggregationAdConfiguration.AD_YS_PICTURE_ROOT_PATH + imageName);
        imageView.setImageBitmap(image);

        imageView.setId(imageViewId);
        mAdBaseRelativeLayout.addView(imageView, imageViewParams);

        // ImageView : 原生广告的广告icon
        ImageView iconView = new ImageView(mActivity);
        LayoutParams iconViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The icon is 5/64 of base square, with a 1/64 margin, under the image on the card's left
        // side.
        iconViewParams.height = (int)(0.078125F * base);
        iconViewParams.width = (int)(0.078125F * base);
        iconViewParams.addRule(RelativeLayout.BELOW, imageViewId);
        iconViewParams.setMargins((int)(0.015625F * base), (int)(0.015625F * base), 0, 0);

        iconView.setBackgroundColor(Color.TRANSPARENT); // 设置图片背景为透明
        iconView.setScaleType(ScaleType.FIT_XY); // 拉伸图片填满
        Bitmap icon = BitmapFactory.decodeFile(AggregationAdConfiguration.AD_YS_PICTURE_ROOT_PATH + iconName);
        iconView.setImageBitmap(icon);

        iconView.setId(iconViewId);
        mAdBaseRelativeLayout.addView(iconView, iconViewParams);

        // TextView : 原生广告的广告标题
        TextView titleView = new TextView(mActivity);
        LayoutParams titleViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Left margin 1/64, icon 5/64, title margin 1/64 and title width 3/8 (24/64) add up to
        // 31/64 of base. That leaves 1/64 inside the half-base card.
        titleViewParams.height = (int)(0.0390625F * base);
        titleViewParams.width = (int)(0.375F * base);
        titleViewParams.setMargins((int)(0.015625F * base), (int)(0.0234375F * base), 0, 0);
        titleViewParams.addRule(RelativeLayout.RIGHT_OF, iconViewId);
        titleViewParams.addRule(RelativeLayout.BELOW, imageViewId);

        titleView.setBackgroundColor(Color.TRANSPARENT); // 设置图片背景为透明

        TextPaint textPaint = titleView.getPaint();
        // Fake bold thickens the strokes of the default typeface, so no bold font is needed.
        textPaint.setFakeBoldText(true);

        titleView.setText(nativeADDataRef.getTitle());
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(19F);

        titleView.setId(titleViewId);
        mAdBaseRelativeLayout.addView(titleView, titleViewParams);

        // ImageView ： 原生广告的广告标题下的star
        if (isStar) {
            // Cleared right after use, so the next show draws stars only if its own setStar call
            // sets the flag again.
            isStar = false;
            RelativeLayout mStarLayout = new RelativeLayout(mActivity);
            LayoutParams mStarLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A row 3/128 of base tall under the title, holding five stars each 3/128 of base
            // square.
            mStarLayoutParams.height = (int)(0.0234375F * base);
            mStarLayoutParams.width = (int)(0.375F * base);
            mStarLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconViewId);
            mStarLayoutParams.addRule(RelativeLayout.BELOW, titleViewId);
            mStarLayoutParams.setMargins((int)(0.015625F * base), (int)(0.0078125F * base), 0, 0);

            mStarLayout.setBackgroundColor(Color.TRANSPARENT); // 设置背景为透明
            mAdBaseRelativeLayout.addView(mStarLayout, mStarLayoutParams);

            // ImageView ： 原生广告的广告标题下的star1
            ImageView starView1 = new ImageView(mActivity);
            ImageView starView2 = new ImageView(mActivity);
            ImageView starView3 = new ImageView(mActivity);
            ImageView starView4 = new ImageView(mActivity);
            ImageView starView5 = new ImageView(mActivity);
            LayoutParams starView1Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            starView1Params.height = (int)(0.0234375F * base);
            starView1Params.width = (int)(0.0234375F * base);
            starView1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            starView1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            starView1.setBackgroundColor(Color.TRANSPARENT); // 设置背景为透明
            // star.png files are picked per flag: star1 for a filled position, star2 for an empty
            // one, read from assets by getResource.
            if (star.get(0)) {
                starView1.setImageDrawable(getResource("star1.png"));
            }else {
                starView1.setImageDrawable(getResource("star2.png"));
            }
            starView1.setScaleType(ScaleType.FIT_XY); // 拉伸图片填满
            starView1.setId(starViewId1);
            mStarLayout.addView(starView1, starView1Params);

            LayoutParams starView2Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            starView2Params.height = (int)(0.0234375F * base);
            starView2Params.width = (int)(0.0234375F * base);
            starView2Params.addRule(RelativeLayout.RIGHT_OF, starViewId1);

            starView2.setBackgroundColor(Color.TRANSPARENT); // 设置背景为透明
            if (star.get(1)) {
                starView2.setImageDrawable(getResource("star1.png"));
            }else {
                starView2.setImageDrawable(getResource("star2.png"));
            }
            starView2.setScaleType(ScaleType.FIT_XY); // 拉伸图片填满
            starView2.setId(starViewId2);
            mStarLayout.addView(starView2, starView2Params);

            LayoutParams starView3Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            starView3Params.height = (int)(0.0234375F * base);
            starView3Params.width = (int)(0.0234375F * base);
            starView3Params.addRule(RelativeLayout.RIGHT_OF, starViewId2);

            starView3.setBackgroundColor(Color.TRANSPARENT); // 设置背景为透明
            if (star.get(2)) {
                starView3.setImageDrawable(getResource("star1.png"));
            }else {
                starView3.setImageDrawable(getResource("star2.png"));
            }
            starView3.setScaleType(ScaleType.FIT_XY); // 拉伸图片填满
            starView3.setId(starViewId3);
            mStarLayout.addView(starView3, starView3Params);

            LayoutParams starView4Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            starView4Params.height = (int)(0.0234375F * base);
            starView4Params.width = (int)(0.0234375F * base);
            starView4Params.addRule(RelativeLayout.RIGHT_OF, starViewId3);

            starView4.setBackgroundColor(Color.TRANSPARENT); // 设置背景为透明
            if (star.get(3)) {
                starView4.setImageDrawable(getResource("star1.png"));
            }else {
                starView4.setImageDrawable(getResource("star2.png"));
            }
            starView4.setScaleType(ScaleType.FIT_XY); // 拉伸图片填满
            starView4.setId(starViewId4);
            mStarLayout.addView(starView4, starView4Params);

            LayoutParams starView5Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            starView5Params.height = (int)(0.0234375F * base);
            starView5Params.width = (int)(0.0234375F * base);
            starView5Params.addRule(RelativeLayout.RIGHT_OF, starViewId4);

            starView5.setBackgroundColor(Color.TRANSPARENT); // 设置背景为透明
            if (star.get(4)) {
                starView5.setImageDrawable(getResource("star1.png"));
            }else {
                starView5.setImageDrawable(getResource("star2.png"));
            }
            starView5.setScaleType(ScaleType.FIT_XY); // 拉伸图片填满
            mStarLayout.addView(starView5, starView5Params);
        }

        // TextView : 原生广告的广告description
        TextView descView = new TextView(mActivity);
        LayoutParams descViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        descViewParams.height = (int)(0.03125F * base);
        // The description sits below the icon on one line. Its 15/32 width plus a 1/64 margin
        // leaves 1/64 of the card's half-base width free on the right.
        descViewParams.width = (int)(0.46875F * base);
        descViewParams.addRule(RelativeLayout.BELOW, iconViewId);
        descViewParams.setMargins((int)(0.015625F * base), (int)(0.015625F * base), 0, 0);

        descView.setBackgroundColor(Color.TRANSPARENT); // 设置图片背景为透明

        String desc = nativeADDataRef.getDesc();

        descView.setSingleLine(true);	//设置单行显示
        // Text longer than the width is cut at the end with an ellipsis.
        descView.setEllipsize(TextUtils.TruncateAt.END);


        descView.setText(desc);
        descView.setTextSize(12F);
        //设置文字颜色：
        descView.setTextColor(Color.parseColor("#636363"));

        descView.setId(descViewId);
        mAdBaseRelativeLayout.addView(descView, descViewParams);

        // TextView : 广告原生广告的下载按钮
        TextView downloadButtonTextView = new TextView(mActivity);
        // The MATCH_PARENT values are overwritten by the explicit height and width set next.
        LayoutParams downloadButtonTextViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        downloadButtonTextViewParams.height = (int)(0.046875F * base);
        downloadButtonTextViewParams.width = (int)(0.46875F * base);
        downloadButtonTextViewParams.addRule(RelativeLayout.BELOW, descViewId);
        downloadButtonTextViewParams.setMargins((int)(0.015625F * base), (int)(0.015625F * base), 0, 0);

        downloadButtonTextView.setBackgroundColor(Color.parseColor("#37bc84"));
        // The label depends on whether the ad is for an app.
        if (nativeADDataRef.isAPP()) {
            downloadButtonTextView.setText("免费下载");
        } else {
            downloadButtonTextView.setText("立即打开");
        }
        downloadButtonTextView.setTypeface(Typeface.SANS_SERIF);
        downloadButtonTextView.setTextSize(14F);
        downloadButtonTextView.setTextColor(Color.parseColor("#ffffff"));
        downloadButtonTextView.setGravity(Gravity.CENTER);

        // The button has no click listener of its own, so touches on it fall through to the card's
        // listener set in updateView.
        mAdBaseRelativeLayout.addView(downloadButtonTextView, downloadButtonTextViewParams);

        // Listeners are attached only after closeButton and mAdBaseRelativeLayout exist for this
        // show.
        updateView(ourBlockId);

    }
    private View getLayout() {
        return mBaseRelativeLayout == null?null:mBaseRelativeLayout;
    }

    private void updateView(final String ourBlockId) {
        // Captured now so that a click acts on the ad this layout displays.
        final NativeADDataRef shownAd = nativeADDataRef;

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 执行关闭操作
                mBaseRelativeLayout.setVisibility(View.GONE);
                try {
                    // removeView throws when the layer is not attached to this window manager, and
                    // the catch lets the report and callbacks still run.
                    mWindowManager.removeView(mBaseRelativeLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AnalysisBuilder.getInstance()
                    .postEvent(mContext,
                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLOSE,
                                AggregationAdConfiguration.GDTVersion, AggregationAdConfiguration.GDT_YS, AggregationAdConfiguration.InterstitialAd));
                // 回调触发
                if (mInterstitialAggregationAdEventListener != null) {
                    // Close notifies the listener of show first and then of close, both with the
                    // ourBlockId given to show.
                    mInterstitialAggregationAdEventListener.onAdShow(mActivity, ourBlockId);
                    mInterstitialAggregationAdEventListener.onAdClose(mActivity, ourBlockId);
                }
            }
        });

        // The whole card is the click target. The image, text and button views have no listeners,
        // so their clicks reach here.
        mAdBaseRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is passed to the ad this layout shows, even when a later preload has
                // replaced the nativeADDataRef field.
                shownAd.onClicked(v);

                AnalysisBuilder.getInstance()
                    .postEvent(mContext,
                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADCLICK,
                                AggregationAdConfiguration.GDTVersion, AggregationAdConfiguration.GDT_YS, AggregationAdConfiguration.InterstitialAd));
                // 回调触发点击事件
                if (mInterstitialAggregationAdEventListener != null) {
                    mInterstitialAggregationAdEventListener.onAdClick(mActivity, ourBlockId);
                }
            }
        });

    }


    public void show() {
        try {
            // A finishing activity is only logged. The code goes on and still tries to add the
            // view.
            if (mActivity.isFinishing()) {
                Log.e(TAG, "Activity has finishing!!!");
                // 待考虑：是否销毁mBaseRelativeLayout
            }
            /* 在主线程设置UI */
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mBaseRelativeLayout.setVisibility(View.VISIBLE);
                    /* 设置WindowManager的LayoutParams */
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT);
                    // 接收窗口外部的触摸事件，全屏显示
                    params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    // PixelFormat.TRANSLUCENT=半透明
                    params.format = PixelFormat.TRANSLUCENT;
                    // 应用窗口类型
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION;

                    params.gravity = Gravity.CENTER;

                    // Adding the same layer twice without removing it throws. Each show builds a
                    // fresh layer in initView, so a new one is added every time.
                    mWindowManager.addView(mBaseRelativeLayout, params);

                    // The status becomes FINISHED only after addView returns. A fresh preload is
                    // then needed before the status can be READY again.
                    statusCode = AggregationAdConfiguration.STATUS_CODE_FINISHED;
                    AnalysisBuilder.getInstance()
                        .postEvent(mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_ONADSHOW,
                                    AggregationAdConfiguration.GDTVersion, AggregationAdConfiguration.GDT_YS, AggregationAdConfiguration.InterstitialAd));

                    // 请求第三方的展示监测
                    AnalysisBuilder.getInstance()
                        .postEvent(mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId, AggregationAdConfiguration.POST_SDK_SHOW,
                                    AggregationAdConfiguration.GDTVersion, AggregationAdConfiguration.GDT_YS, AggregationAdConfiguration.InterstitialAd));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置星级
    private void setStar(int level) {
        // Negative scores return without touching star or isStar.
        if (level < 0) {
            return;
        }

        // Scores 0 to 5 are used as they are. 6 and 7 map to 3, 8 and 9 to 4, and 10 to 5.
        if(level <= 5) {
            // 不需要处理了
        } else {
            if (level == 6) {
                level = 3;
            } else if (level == 7) {
                level = 3;
            } else if (level == 8) {
                level = 4;
            } else if (level == 9) {
                level = 4;
            } else if (level == 10) {
                level = 5;
            }
        }

        // A score above 10 keeps its value, so the loop below fills all five stars.
        int tmp = level;
        star = new ArrayList();
        // Fills stars from the left. For a score of 8, mapped to 4, the list is true, true, true,
        // true, false.
        for (int i = 0; i < 5; i++) {
            if (tmp > 0) {
                star.add(i, true);
                tmp--;
            } else {
                star.add(i, false);
            }
        }

        // The flag tells initView to draw the row. initView clears it again after reading.
        isStar = true;
    }

    /**
     * 从assets中获取图片资源
     */
    private Drawable getResource(String fileName) {
        // Assets come from mActivity, so the activity must be set before any view is built.
        AssetManager am = mActivity.getAssets();
        InputStream is;
        Drawable drawable = null;
        try {
            is = am.open(fileName);
            // decodeStream returns null for data it cannot decode, and no drawable is made then.
            Bitmap tempBitmap = BitmapFactory.decodeStream(is);
            if (tempBitmap != null) {
                // Wrapping with app resources makes the drawable use the device density.
                drawable = new BitmapDrawable(mContext.getResources(), tempBitmap);
            }
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Callers pass this null straight to setImageDrawable, which leaves the ImageView with no
        // image.
        if (drawable == null) {
            Log.w(TAG, "Failed to drawable the picture resource");
            return null;
        } else {
            return drawable;
        }
    }
}

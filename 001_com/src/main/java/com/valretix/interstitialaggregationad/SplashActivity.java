/*
 * Runs a splash screen that shows one third-party splash ad and then hands off to the host's real
 * launcher activity, whose class and app key come from manifest meta-data. onCreate checks the
 * meta-data, an optional SIM gate, the app key and storage readiness, then initSplashAd reads the
 * cached platform config from the "splashad" preferences. A config that is present and fresh goes
 * to chosePlatformAndShow, which parses it, picks one platform, preloads it and shows it if it is
 * ready. Failures, stale or missing configs and ad close all end in openRealActivity, usually
 * followed by syncSplashConfig so the next launch has a config. initFinished,
 * ifActivityChangeToResume and the lifecycle callbacks together decide whether the hand-off
 * happens at once or at the next onResume.
 */
package com.valretix.interstitialaggregationad;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretix.interstitialaggregationad.bean.ThirdPartyInfoBean;
import com.valretix.interstitialaggregationad.factory.SplashFactory;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdRequestStateListener;
import com.valretix.interstitialaggregationad.utility.ContextUtil;
import com.valretix.interstitialaggregationad.utility.JsonKit;
import com.valretix.interstitialaggregationad.utility.ResourceLoader;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * 开屏广告加载的界面，对融合SDK进行了wrapper。
 * 错误处理统一为调用openRealActivity()进入接入方真实的launcher activity
 *
 */
public class SplashActivity extends Activity {

    private static final String TAG = "InterstitialAd_SplashActivity";

    //接入方在AndroidManifest.xml中填写
    private String splashAppkey;

    //接入方在AndroidManifest.xml中填写的真实launcher activity名字
    private Class<?> mGameActivity;

    //初始化开屏广告的直接上下文
    private Context splashContext;

    //错误情况下或者拉去广告中断或者广告展示完毕，标记为true，直接调用接入方真实的launcher
    //activity，自然让onResume()方法回调
    private boolean ifActivityChangeToResume = false;

    //SDK初始化完毕，标记为true，接下来根据是否进入onResume()方法回调来决定是否openRealActivity()
    private boolean initFinished = false;

    //分析统计相关逻辑
    private AnalysisBuilder mAnalysisBuilder;

    //渠道号
    private String mCacheChannel;

    //当前平台
    private String cachePlatformName = "";

    //dialog中设置的延迟显示的时间
    private String viewDelay = AggregationAdConfiguration.DEFUALT_DELAY_TIME;
    //服务器返回的是否显示延迟dialog显示关闭按钮
    private String isShowView = AggregationAdConfiguration.DEFUALT_IS_SHOW_VIEW;

    //开屏图片
    private RelativeLayout mBaseRelativeLayout;

    //延时显示关闭按钮展示方式
    private WindowManager mWindowManager;
    /**
     * Non-null only while the close-button overlay window is attached; openRealActivity removes
     * that window and resets this field to null.
     */
    private RelativeLayout mRelativeLayout;

    //是否意外切入后台重启中
    private boolean waitingOnRestart = false;

    //SplashActivity运行的handler对象
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 接入方开屏广告入口
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "----------SplashActivity onCreate----------");
        Log.i("PRODUCT INFO",
                "author:Dev email:dev@mail.example version:0.1.0 productName:SplashAggregationAdSDK");
        //先首先获取AndroidManifest.xml中接入方定义的信息，以及SDK自己需要的信息，为通用的流程准备数据
        ApplicationInfo appInfo;
        // Both meta-data entries are required. A missing metaData bundle, a missing key or a class
        // name that cannot be loaded lands in the catch and hands off immediately.
        try {
            appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            splashAppkey = appInfo.metaData.getString("splashappkey");
            // splashactivityname must be a fully qualified class name; it is loaded by reflection
            // and later used as the Intent target for the hand-off.
            mGameActivity = Class.forName(appInfo.metaData.getString("splashactivityname"));
        } catch (Exception e) {
            e.printStackTrace();
            openRealActivity();
            return;
        }

        // The SIM check is applied only when the simcard meta-data equals "open". In that case
        // only server types 1 to 3 from ContextUtil let the ad run, and any other value skips
        // straight to the real activity.
        String simCard = "";
        try {
            simCard = appInfo.metaData.getString("simcard");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("open".equals(simCard) && !(ContextUtil.getSimCardServerType(getApplicationContext()) >= 1
                && ContextUtil.getSimCardServerType(getApplicationContext()) <= 3)) {
            Log.w(TAG, "No chinese operator sim card");
            openRealActivity();
            return;
        }

        // The transparent full-screen layout becomes the content view here; the splash image is
        // added to it later, only when an ad is about to be shown.
        setContentView(getBaseView());

        if (TextUtils.isEmpty(splashAppkey)) {
            Log.e(TAG, "SplashAppkey error!!!");
            openRealActivity();
            return;
        }
        // Falls back to the application context, which is then used for analytics, preferences,
        // the config request and the overlay window.
        if (splashContext == null) {
            splashContext = this.getApplicationContext();
        }
        // Ads run only with WRITE_EXTERNAL_STORAGE granted and external storage mounted; otherwise
        // the splash is skipped.
        if (!checkPermissionAndExternalStoreReady(splashContext)) {
            Log.e(TAG, "PermissionAndExternalStore error!!!");
            openRealActivity();
            return;
        }
        initSplashAd();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.v(TAG, "onRestart");
        // Only for one specific cached platform name does coming back from the background end the
        // splash. waitingOnRestart is set first, so jumpWhenCanClick takes its branch that opens
        // the real activity.
        if ("Adview".equals(cachePlatformName)) {
            waitingOnRestart = true;
            jumpWhenCanClick();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause: " + ifActivityChangeToResume);
        // Cleared on pause so that an openRealActivity call made while another screen (such as the
        // ad) is on top only re-arms the flag, instead of starting the game from the background.
        ifActivityChangeToResume = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG, "onStop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
        // True here only if openRealActivity ran during the pause, because its deferred branch
        // sets the flag; the postponed hand-off then happens now. In every case the flag ends up
        // true, so later calls made while in the foreground start the game directly.
        if (ifActivityChangeToResume) {
            //进入的是resume回调，判断意外情况跳过广告开始进入游戏界面
            openRealActivity();
        }
        ifActivityChangeToResume = true;
    }

    private void jumpWhenCanClick() {
        Log.v(TAG, "jumpWhenCanClick");
        // Called from onRestart after waitingOnRestart has already been set to true, so the
        // condition fails there: the game is opened and the flag is cleared.
        if (!this.hasWindowFocus() && !waitingOnRestart) {
            waitingOnRestart = true;
        } else {
            openRealActivity();
            waitingOnRestart = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the back and home keys so the splash cannot be dismissed by key; all other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private View getBaseView() {
        // Kept in a field so setBaseImageView can later add the splash image to the same layout.
        mBaseRelativeLayout = new RelativeLayout(this);
        mBaseRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mBaseRelativeLayout.setLayoutParams(params);
        return mBaseRelativeLayout;
    }

    private void setBaseImageView() {
        // Runs only just before a ready ad is shown. The asset image is stretched over the layout
        // with FIT_XY, and a null drawable from getResource leaves the layout blank.
        if (mBaseRelativeLayout != null) {
            ImageView baseImageView = new ImageView(this);
            baseImageView.setBackgroundColor(Color.TRANSPARENT);
            baseImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            baseImageView.setImageDrawable(getResource("splashbaseimage.png"));
            mBaseRelativeLayout.addView(baseImageView, imageParams);
        }
    }

    /**
     * 如果在外置存储器上有一个文件名叫interstitaladtest.txt，就代表使用投放测试环境
     */
    public void initSplashAd() {
        // A file named interstitaladtest.txt in the external storage root switches both the API
        // and the statistics hosts of AggregationAdConfiguration to test hosts for the whole
        // process. Any exception leaves the hosts unchanged.
        try {
            File adTestFile = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/interstitaladtest.txt");
            if (adTestFile.exists()) {
                AggregationAdConfiguration.HOST = "http://test.api.adsdk.example/";
                AggregationAdConfiguration.POST_HOST = "http://test.stat.adsdk.example/";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //初始化原生的开屏广告
        SplashFactory.judgeThirdPartySplashPlatform();

        // The analytics builder is a singleton initialised once per activity instance with the app
        // key and channel. An SDK-init event is then reported before any config is read.
        if (mAnalysisBuilder == null) {
            //初始化分析建造者
            mAnalysisBuilder = AnalysisBuilder.getInstance();
            mAnalysisBuilder.initAnalysisBuilder(splashContext, splashAppkey, getChannel());
        }

        mAnalysisBuilder.postEvent(
                splashContext,
                InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                        "",
                        AggregationAdConfiguration.POST_INIT_SDK,
                        "",
                        "",
                        AggregationAdConfiguration.SplashAd));

        //读取缓存的配置
        String ourConfigs = "";
        String ourBlockId = "";
        String ourLifeCycle = AggregationAdConfiguration.DEFUALT_SPLASH_CONFIG_LIFECYCLE;
        String lastUpdateTimestamp = "";
        // Every value in the splashad preferences is stored as a string. Long.valueOf throws on a
        // malformed number, and any exception here hands off and resyncs.
        try {
            SharedPreferences thirdPartyADDataChcherSharedPreferences = this.getSharedPreferences("splashad",
                    Context.MODE_PRIVATE);
            ourConfigs = thirdPartyADDataChcherSharedPreferences.getString("configs", "");
            ourBlockId = thirdPartyADDataChcherSharedPreferences.getString("blockId", "");
            ourLifeCycle = thirdPartyADDataChcherSharedPreferences.getString("lifeCycle", AggregationAdConfiguration.DEFUALT_SPLASH_CONFIG_LIFECYCLE);
            // The lifecycle is in milliseconds, since it is compared with a currentTimeMillis
            // difference. A stored value below 60000, e.g. 30000, is replaced by
            // DEFUALT_SPLASH_CONFIG_LIFECYCLE.
            if (Long.valueOf(ourLifeCycle) < 60000) {
                ourLifeCycle = AggregationAdConfiguration.DEFUALT_SPLASH_CONFIG_LIFECYCLE;
            }
            Log.v(TAG, "lifeCycle： " + ourLifeCycle);
            lastUpdateTimestamp = thirdPartyADDataChcherSharedPreferences.getString("lastUpdateTimestamp", "");
            isShowView = thirdPartyADDataChcherSharedPreferences.getString("isShowView", AggregationAdConfiguration.DEFUALT_IS_SHOW_VIEW);
            viewDelay = thirdPartyADDataChcherSharedPreferences.getString("viewDelay", AggregationAdConfiguration.DEFUALT_DELAY_TIME);
            // A close-button delay below 1000 is likewise replaced by DEFUALT_DELAY_TIME.
            if (Long.valueOf(viewDelay) < 1000) {
                viewDelay = AggregationAdConfiguration.DEFUALT_DELAY_TIME;
            }
        } catch (Exception e) {
            e.printStackTrace();
            openRealActivity();
            syncSplashConfig();
            return;
        }
        // The cache is used only if both the configs JSON and its timestamp exist and its age does
        // not exceed the lifecycle. Example: stored at 1,000,000 with a lifecycle of 3,600,000; at
        // 5,000,000 the age is 4,000,000, so the game opens now and a fresh config is fetched for
        // the next launch.
        if (!"".equals(ourConfigs) && !"".equals(lastUpdateTimestamp)) {
            if ((System.currentTimeMillis() - Long.valueOf(lastUpdateTimestamp)) > Long.valueOf(ourLifeCycle)) {
                //需要从新更新服务器配置
                Log.w(TAG, "over lifeCycle and sync config");
                openRealActivity();
                syncSplashConfig();
            } else {
                chosePlatformAndShow(ourConfigs, ourBlockId, isShowView, viewDelay);
            }
        } else {
            //更新SDK的配置文件
            openRealActivity();
            syncSplashConfig();
        }
    }

    /**
     * 如果需要，更新平台的配置并且而保存下来
     */
    private void syncSplashConfig() {
        // Only two callbacks act. A failed splash-config request clears every cached splash
        // setting, so the next launch finds no config and syncs again. A finished request posts an
        // analytics event.
        InterstitialAggregationAdRequestStateListener interstitialAggregationAdRequestStateListener =
                new InterstitialAggregationAdRequestStateListener() {
                    @Override
                    public void onRequestStart() {
                    }

                    @Override
                    public void onRequestSuccess() {
                    }

                    @Override
                    public void onRequestFailed(int errorCode) {
                        Log.v(TAG, "onRequestFailed: " + errorCode);
                        if (ErrorCode.REQUEST_SPLASH_CONFIG_FAILED == errorCode) {
                            SharedPreferences thirdPartyADDataChcherSharedPreferences = splashContext.getSharedPreferences("splashad",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = thirdPartyADDataChcherSharedPreferences.edit();
                            editor.clear();
                            editor.commit();
                        }
                    }

                    @Override
                    public void onConfigRequestFinished(String appkey) {
                        Log.v(TAG, "onConfigRequestFinished: " + appkey);
                        //发送配置拉取完成事件
                        AnalysisBuilder.getInstance().postEvent(
                                splashContext,
                                InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                        "",
                                        AggregationAdConfiguration.POST_REQUEST_SPLASH_CONFIG_FINISHED,
                                        "",
                                        "",
                                        AggregationAdConfiguration.SplashAd));
                    }
                };
        // BlockConfigManager fetches and stores the config using this listener. Nothing here waits
        // for it, because on every path that calls this method openRealActivity has already run.
        BlockConfigManager.getInstance()
                .syncSplashConfig(getApplicationContext(),
                        splashAppkey, getChannel(), interstitialAggregationAdRequestStateListener);
    }

    /**
     * 根据缓存值决定哪家广告平台展示
     */
    private void chosePlatformAndShow(String ourConfigs, String ourBlockId, String isShowView, String viewDelay) {
        //尝试选取配置
        if (!TextUtils.isEmpty(ourConfigs)) {
            List<ThirdPartyInfoBean> thirdPartyInfoBeans;
            try {
                final String[] jsonExcludeFieldName = {"basePlatform"};
                // Gson is built with a JsonKit exclusion strategy over the field name
                // basePlatform. That field is filled in code right after parsing, from
                // SplashFactory.
                final Gson gson = new GsonBuilder().setExclusionStrategies(new JsonKit(jsonExcludeFieldName)).create();
                thirdPartyInfoBeans = gson.fromJson(ourConfigs, new TypeToken<List<ThirdPartyInfoBean>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                openRealActivity();
                syncSplashConfig();
                return;
            }
            // A null or empty list is treated like a missing config: hand off and resync.
            if (thirdPartyInfoBeans != null && thirdPartyInfoBeans.size() >= 1) {
                // BlockConfigManager chooses one entry from the list. Its thirdPartyName is turned
                // into a platform object, and a null result means no platform could be created for
                // that name.
                ThirdPartyInfoBean setting = BlockConfigManager.choseThirdPartyInfoBean(thirdPartyInfoBeans);
                setting.basePlatform = SplashFactory.createPlatform(setting.thirdPartyName);

                if (null == setting.basePlatform) {
                    Log.v(TAG, "Third party splash platform create failed!!!");
                    openRealActivity();
                    syncSplashConfig();
                } else {
                    //直接进入最终的等待播放的环节
                    initFinished = true;
                    // initFinished is set before preload, so from here on openRealActivity may
                    // defer the hand-off to the next onResume instead of finishing at once. The
                    // platform name is cached for the onRestart check.
                    cachePlatformName = setting.thirdPartyName;
                    setting.basePlatform.preload(this, setting.thirdPartyAppkey,
                            setting.thirdPartyBlockId, setting.thirdPartyAppsecret, ourBlockId, new InterstitialAggregationAdEventListener() {
                                @Override
                                public void onAdShow(Activity activity, String blockId) {
                                }

                                @Override
                                public void onAdClick(Activity activity, String blockId) {
                                }

                                @Override
                                public void onAdFailed(Activity activity, String blockId) {
                                    // A failed ad ends the splash and refreshes the config for the
                                    // next launch.
                                    openRealActivity();
                                    syncSplashConfig();
                                }

                                @Override
                                public void onAdClose(Activity activity, String blockId) {
                                    // Closing the ad ends the splash the same way. If this
                                    // activity is paused at that moment, the hand-off waits for
                                    // onResume.
                                    openRealActivity();
                                    syncSplashConfig();
                                }

                                @Override
                                public void onCacheReady(Activity activity, String blockId) {
                                }
                            });
                    // 2: 广告已缓存就绪
                    if (setting.basePlatform.getStatusCode("") == AggregationAdConfiguration.STATUS_CODE_READY) {
                        // The status is checked immediately after preload, so the ad is shown only
                        // if it was already cached at that moment.
                        setBaseImageView();
                        setting.basePlatform.show(this,setting.thirdPartyBlockId, ourBlockId);
                        // An isShowView value of "1" from the cached config turns on the overlay
                        // close button.
                        if ("1".equals(isShowView)) {
                            //显示延时关闭按钮
                            initDelayDialog();
                        }
                    } else {
                        // The ad is not ready, so there is no waiting: the game opens at once and
                        // the current config stays in use without a resync.
                        openRealActivity();
                    }
                }
            } else {
                openRealActivity();
                syncSplashConfig();
            }
        } else {
            openRealActivity();
            syncSplashConfig();
        }
    }

    private boolean isBackground() {
        // Scans the running processes for the one named like this package and reports whether its
        // importance equals IMPORTANCE_BACKGROUND. If no process matches, the result is false.
        ActivityManager am = (ActivityManager)splashContext.getSystemService(Context.ACTIVITY_SERVICE);
        // get all apps
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        // search own progress
        for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
            if (appProcess.processName.equals(splashContext.getPackageName())) {
                boolean isBackground = appProcess.importance
                        == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                if (isBackground) {
                    Log.i("后台", appProcess.processName);
                } else {
                    Log.i("前台", appProcess.processName);
                }
                return isBackground;
            }
        }
        return false;
    }

    private static boolean checkPermissionAndExternalStoreReady(Context context) {
        // Both conditions are required: the storage write permission granted and external storage
        // in the MEDIA_MOUNTED state.
        return ContextUtil.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && Environment.getExternalStorageState().
                equals(Environment.MEDIA_MOUNTED);
    }

    public String getChannel() {
        // The channel is read once from the "channel_id" config and cached. A null or empty value
        // falls back to DEFUALT_CHANNEL_ID, so the result is never empty.
        if (this.mCacheChannel == null) {
            this.mCacheChannel = ResourceLoader.getDefault(getApplicationContext()).getConfig("channel_id");
        }
        if (mCacheChannel == null || mCacheChannel.equals("")) {
            mCacheChannel = AggregationAdConfiguration.DEFUALT_CHANNEL_ID;
        }
        return mCacheChannel;
    }

    /**
     * There are three outcomes. Before initFinished, the game starts and this activity finishes.
     * After it, the game starts only if the activity is resumed (flag true); otherwise the flag is
     * set so the next onResume calls back in and starts it.
     */
    private void openRealActivity() {
        // The splash ends: the delayed close button is cancelled or taken down, and the game opens once.
        handler.removeCallbacksAndMessages(null);
        if (mRelativeLayout != null) {
            mWindowManager.removeView(mRelativeLayout);
            mRelativeLayout = null;
        }
        // Makes repeated calls from ad callbacks, key handlers and resync paths return early once
        // finish has been requested, so the game activity is started only once.
        if (isFinishing()) {
            return;
        }
        if (!initFinished) {
            startActivity(new Intent(this, mGameActivity));
            if (!isFinishing()) {
                finish();
            }
        } else if (ifActivityChangeToResume) {
            startActivity(new Intent(this, mGameActivity));
            if (!isFinishing()) {
                finish();
            }
        } else {
            ifActivityChangeToResume = true;
        }
    }

    /**
     * 初始化延长关闭按钮界面
     */
    private void initDelayDialog() {
        showDelayDialog(viewDelay);
    }

    /**
     * 展示延长关闭按钮界面
     */
    private void showDelayDialog(final String delay) {
        // The close button is posted once, 1000 ms later, on the main handler. A hand-off before
        // then cancels it, because openRealActivity clears all of the handler's callbacks.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //显示关闭按钮
                mWindowManager = (WindowManager) splashContext.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics outMetrics = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
                int height = outMetrics.heightPixels;
                int width = outMetrics.widthPixels;
                mRelativeLayout = new RelativeLayout(splashContext);
                mRelativeLayout.setFocusable(true);
                mRelativeLayout.requestFocus(View.FOCUS_DOWN);
                mRelativeLayout.setVisibility(View.VISIBLE);
                TextView mTextView = new TextView(splashContext);
                mTextView.setBackgroundColor(Color.BLACK);
                mTextView.setText("关闭");
                mTextView.setTextColor(Color.WHITE);
                mTextView.setTextSize(20);
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mRelativeLayout.addView(mTextView, textParams);
                mTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // openRealActivity takes this window down
                        openRealActivity();
                    }
                });
                Log.v(TAG, "add window view");
                // A 150 by 80 pixel window at the bottom end of the screen. TYPE_SYSTEM_ALERT
                // needs the system alert window permission, and FLAG_NOT_FOCUSABLE keeps key input
                // with the ad underneath.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                params.format = PixelFormat.TRANSLUCENT;
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                params.width = 150;
                params.height = 80;
                params.gravity = Gravity.BOTTOM | Gravity.END;
                mWindowManager.addView(mRelativeLayout, params);
            }
        }, 1000);
    }

    /**
     * 获取图片资源
     */
    private Drawable getResource(String resName) {
        // Decodes an asset image by file name. It returns null when the asset is missing or cannot
        // be decoded, so callers must accept a null drawable.
        Drawable dr = null;
        final AssetManager assetManager = getApplicationContext().getAssets();
        InputStream istr = null;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(resName);
            bitmap = BitmapFactory.decodeStream(istr);
            if (bitmap != null) {
                dr = new BitmapDrawable(getApplicationContext().getResources(), bitmap);
            }
            istr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dr == null) {
            Log.w(TAG, "Failed to drawable the picture resource");
            dr = null;
        }
        return dr;
    }
}

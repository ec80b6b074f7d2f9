/*
 * Keeps one shared instance that runs interstitial ads across several third-party ad SDKs. init
 * checks its arguments, storage permission and the database, clears a picture directory, posts an
 * init analytics event and records which ad SDK classes are present. It then syncs config over the
 * network, or registers a connectivity receiver that syncs once a connection appears. After each
 * config sync, whether it succeeds or fails, downloadAd preloads ads for every block that is not
 * ready, and each ad close starts another preload pass. show and getCacheReady are meant to be
 * called after init, since they depend on the app key, the activity and the block configs that the
 * sync loads into BlockConfigManager.
 */
package com.valretix.interstitialaggregationad;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.advertise.api.AdManager;
import com.meizu.dynamic.utils.ProcessUtils;
import com.valretix.interstitialaggregationad.bean.BlockConfigBean;
import com.valretix.interstitialaggregationad.bean.GlobalConfigBean;
import com.valretix.interstitialaggregationad.bean.ReportInfoBean;
import com.valretix.interstitialaggregationad.bean.ThirdPartyInfoBean;
import com.valretix.interstitialaggregationad.database.AdInfoDB;
import com.valretix.interstitialaggregationad.database.DatabaseManager;
import com.valretix.interstitialaggregationad.factory.InterstitialFactory;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdRequestStateListener;
import com.valretix.interstitialaggregationad.platform.BasePlatform;
import com.valretix.interstitialaggregationad.utility.ContextUtil;
import com.valretix.interstitialaggregationad.utility.ResourceLoader;

import java.io.File;
import java.util.List;

/**
 * @Description 聚合广告SDK管家
 */
public class InterstitalAggregationSDK {
    private static final String TAG = "InterstitialAd_" + InterstitalAggregationSDK.class.getSimpleName();
    /**
     * Set to false when a config request finishes.
     */
    private boolean mInitFirst = true;
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static InterstitalAggregationSDK interstitalAggregationSDK;
    /**
     * The activity given to init; it is passed to every platform preload call.
     */
    private Activity mActivity;
    private Context mAppContext;
    private String mAppkey;
    /**
     * Non-null means the connectivity receiver is registered. Checks on this field prevent a
     * second registration, and unregisterReceiver clears it.
     */
    private BroadcastReceiver mBroadcastReceiver;
    private AnalysisBuilder mAnalysisBuilder;
    /**
     * Channel id cached by getChannel after the first lookup.
     */
    private String mCacheChannel;
    /**
     * Loaded lazily from the database by getConfig and reused after that.
     */
    private GlobalConfigBean mGlobalConfigBean;
    /**
     * Comma-separated labels from judgeThirdPartyPlatform. For example, two detected SDKs give two
     * labels joined by one comma, with no trailing comma.
     */
    public String adsList = "";// 所有支持的sdk字段
    /**
     * Set back to true when an ad closes, and exposed through getAdviewIsRetry and
     * setAdviewIsRetry.
     */
    private boolean isRetry = true;// advivew是否重试，针对同一次事件会出现对回调

    private InterstitalAggregationSDK() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized InterstitalAggregationSDK getInstance(){
        if(interstitalAggregationSDK == null){
            interstitalAggregationSDK = new InterstitalAggregationSDK();
        }
        return interstitalAggregationSDK;
    }

    /**
     * The steps run in a fixed order. Marker-file switches come first, then argument checks that
     * throw, then storage and database checks that return early, then analytics, SDK detection and
     * finally config sync or the receiver.
     */
    public void init(Activity activity, String appKey) {
        Log.v(TAG, "---------------InterstitalAggregationSDK init---------------");
        Log.i("PRODUCT INFO", "author:SdkDev email:sdkdev@mail.example version:0.19.1 productName:InterstitalAggregationAdSDK");
        // If the marker file exists on external storage, the config hosts switch to test
        // endpoints. Any exception here is swallowed so that init can continue.
        try {
            File adtest = new File(Environment.getExternalStorageDirectory().getPath() + "/interstitaladtest.txt");
            if (adtest.exists()) {
                AggregationAdConfiguration.HOST = "http://test.api.adsdk.example/";
                AggregationAdConfiguration.POST_HOST = "http://test.stat.adsdk.example/";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A second marker file turns on the report debug flag.
            File adtest = new File(Environment.getExternalStorageDirectory().getPath() + "/interstitaladreport.txt");
            if (adtest.exists()) {
                AggregationAdConfiguration.REPOT_DEBUG = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null activity or an empty key throws before mActivity or mAppContext change for this
        // call.
        if (activity == null) {
            throw new IllegalArgumentException("Activity is expired!");
        }
        mActivity = activity;
        mAppContext = activity.getApplicationContext();

        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("Please fill in appkey, if you don't know about " +
                    "appkey,you can contact to us!");
        }
        mAppkey = new String(appKey);
        // Without write permission or mounted storage, init stops here. No analytics event is
        // posted, no config is synced and no receiver is registered.
        if (!checkPermissionAndExternalStoreReady(activity.getApplicationContext())) {
            Log.w(TAG, "SDcard is unmouted or is not writeable!");
            return;
        }

        // The database must initialise and pass the interstitial table check. Otherwise init stops
        // before any network work.
        if (!checkDatabase()) {
            Log.w(TAG, "DB file don't exist!");
            return;
        }

        if(mAppContext != null){
            checkYS();
        }

        // The analytics builder is set up only once. A later init reuses the key and channel from
        // the first call.
        if (mAnalysisBuilder == null) {
            mAnalysisBuilder = AnalysisBuilder.getInstance();
            mAnalysisBuilder.initAnalysisBuilder(mAppContext, mAppkey, getChannel());
        }
        // 前置打点,记录init事件
        mAnalysisBuilder.postEvent(mAppContext, generateReportInfoBean("", AggregationAdConfiguration.POST_INIT_SDK, "", "",
                AggregationAdConfiguration.InterstitialAd));

        // Detection is repeated on every init and overwrites the earlier list.
        adsList = judgeThirdPartyPlatform();
        //每次联网获取新的配置信息
        if (!ContextUtil.isNetworkConnected(mAppContext)) {
        	registerBoardcastReceiver(mAppContext);// 无网就注册网络监听
        } else {
            //同步配置
            syncConfig();
        }
    }

    public Context getApplicationContext() {
        return mAppContext;
    }

    /**
     * @return 已接入的SDK列表，以逗号分隔
     * @Description 检测当前接入了哪些SDK
     */
    private String judgeThirdPartyPlatform() {
        // Each probe asks Class.forName for one SDK class. A missing class throws
        // ClassNotFoundException, which skips the append, so a label is added only when its class
        // loads. For example, if two classes load, the builder holds two labels, each followed by
        // a comma.
        StringBuilder stringBuilder = new StringBuilder("");
        try {
            if (Class.forName("com.qq.e.ads.interstitial.InterstitialAD") != null) {
                stringBuilder.append("GDT,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            if (Class.forName("com.jalnotra.adbid.AdInstlBIDView") != null) {
                stringBuilder.append("Adview,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            if (Class.forName("com.zenrimex.android.sdk.ads.publish.YumiInterstitial") != null) {
                stringBuilder.append("Yumi,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            if (Class.forName("com.qq.e.ads.nativ.NativeAD") != null) {
                stringBuilder.append("GDT_YS,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }


        try {
            if (Class.forName("com.inmobi.ads.InMobiInterstitial") != null) {
                stringBuilder.append("Inmobi,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            if (Class.forName("idreamsky.housead.InterstitialHouseAdSDK") != null) {
                stringBuilder.append("Housead,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            if (Class.forName("com.gionee.ad.interstitial.GioneeInterstitialAd") != null) {
                stringBuilder.append("Jinli,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            if (Class.forName("com.meizu.advertise.api.Interstitial") != null) {
                stringBuilder.append("Meizu,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            if (Class.forName("com.lestore.ad.sdk.Interstitial") != null) {
                stringBuilder.append("LenovoAd,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            if (Class.forName("com.zalbevo.video.InterstitialAd") != null) {
                stringBuilder.append("Dianview,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            if (Class.forName("com.oppo.mobad.ad.InterstitialAd") != null) {
                stringBuilder.append("Oppo,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            if (Class.forName("com.baidu.mobads.InterstitialAd") != null) {
                stringBuilder.append("Baidu,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        
        try {
            if (Class.forName("com.smaato.soma.interstitial.Interstitial") != null) {
                stringBuilder.append("Smaato,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        
        try {
            if (Class.forName("com.altavel.adsdk.InterstitialAd") != null) {
                stringBuilder.append("Altavel,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        String adsList = stringBuilder.toString();
        // Removes the trailing comma; an empty result stays empty.
        if(!TextUtils.isEmpty(adsList)){
            adsList = adsList.substring(0, adsList.length() - 1);
        }
        return adsList;
    }

    // 检查内存卡和读写sdcard权限
    private static boolean checkPermissionAndExternalStoreReady(Context context) {
        // Both the WRITE_EXTERNAL_STORAGE permission and a mounted media state are required.
        return ContextUtil.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // 检测数据库
    private static boolean checkDatabase() {
        // If initDatabase fails, the interstitial table check is never run.
        boolean inited = DatabaseManager.getInstance().initDatabase();
        if (!inited) {
            return false;
        } else if (!DatabaseManager.getInstance().checkInterstitialDatabase()) {
            return false;
        }
        return true;
    }

    // 清空原生广告图片目录，不存在则创建
    private static void checkYS() {
        // Deletes each entry directly inside the picture directory without going into
        // subdirectories. If the directory does not exist, it is created instead. Exceptions are
        // swallowed.
        File file = new File(AggregationAdConfiguration.AD_YS_PICTURE_ROOT_PATH);
        try {
            if (file.exists()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].exists()) {
                        files[i].delete();
                    }
                }
            } else {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 从内存拉取配置
    private synchronized GlobalConfigBean getConfig() {
        // A null result from the database is not cached, so the next call queries again.
        if (mGlobalConfigBean == null) {
            mGlobalConfigBean = AdInfoDB.queryGlobalConfig(mAppkey);
        }
        return mGlobalConfigBean;
    }

    /**
     * @return true-允许广告预缓存，false-全局不允许广告预缓存
     * @Description 检测全局环境是否支持广告预缓存
     */
    private boolean checkGlobalEnv() {
        // Preloading is blocked only when the config says "0" and the current network is not
        // "wifi". Missing config, a null field or any other value allows it.
        boolean result = true;
        // 检测网络类型
        GlobalConfigBean globalConfigBean = getConfig();
        if (globalConfigBean != null) {
            if (globalConfigBean.supportNetworkType != null && globalConfigBean.supportNetworkType.equals("0")) {
                if (!ContextUtil.getSimpleNetwork(getApplicationContext()).equals("wifi")) {
                    // 非WIFI
                    Log.w(TAG, "Preload does not support the cellular network");
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * @Description 为所有未准备好的平台预加载广告
     */
    private void downloadAd() {
        // A single pass over every block whose platforms are not ready. init's config sync and its
        // failure path call it, as do each ad close, getCacheReady and the connectivity receiver.
        if (!checkGlobalEnv()) {
            return;
        }
        // 遍历所有未准备好的配置
        BlockConfigManager blockConfigManager = BlockConfigManager.getInstance();
        List<BlockConfigBean> blockConfigBeanList = blockConfigManager.getNotReadyPlatform();
        if (blockConfigBeanList == null || blockConfigBeanList.size() <= 0) {
            return;
        }
        for (BlockConfigBean blockConfigBean : blockConfigBeanList) {
            if (blockConfigBean == null || blockConfigBean.configs == null || blockConfigBean.configs.isEmpty()) {
                continue;
            }

            // 遍历该广告位下的所有第三方配置
            for (ThirdPartyInfoBean thirdPartyInfoBean : blockConfigBean.configs) {
                // Skips platforms whose rate is empty or not above zero, parsed as a float. For
                // example, "0.5" is preloaded and "0" is skipped.
                if (TextUtils.isEmpty(thirdPartyInfoBean.rate) || Float.valueOf(thirdPartyInfoBean.rate) <= 0) {
                	continue;
                }
                downloadAd(blockConfigBean.blockId, thirdPartyInfoBean);
            }
        }
        // After a preload pass, the receiver is registered so that later connectivity changes can
        // start another pass.
        if (mBroadcastReceiver == null) {
            registerBoardcastReceiver(getApplicationContext());
        }
    }

    /**
     * @param ourBlockId
     * @param thirdPartyInfoBean 第三方平台配置
     * @Description 下载广告
     */
    private void downloadAd(String ourBlockId, ThirdPartyInfoBean thirdPartyInfoBean) {
        // No block configs in memory means no sync has loaded them yet, so there is nothing to
        // preload against.
        if (BlockConfigManager.getInstance().getBlockConfigBeanList() == null) {
            return;
        }

        // The platform object is built by the factory on first use and cached on the bean, so
        // later passes reuse it and its status. An unknown platform name returns null and is
        // skipped.
        if (thirdPartyInfoBean.basePlatform == null) {
            BasePlatform thirdPartyBasePlatform = InterstitialFactory.createPlatform(thirdPartyInfoBean.thirdPartyName);
            if (thirdPartyBasePlatform == null) {
                return;
            }
            thirdPartyInfoBean.basePlatform = thirdPartyBasePlatform;
        }
        // 根据广告平台的状态决定是否下载
        int code = thirdPartyInfoBean.basePlatform.getStatusCode(ourBlockId);
        // Platforms that are already loading or ready are skipped, so repeated passes do not send
        // duplicate requests.
        if (code == AggregationAdConfiguration.STATUS_CODE_LOADING) {
            Log.v(TAG, thirdPartyInfoBean.thirdPartyName + "  loading\uff0cskip");
            return;
            // 预请求广告已准备
        } else if (code == AggregationAdConfiguration.STATUS_CODE_READY) {
            Log.v(TAG, thirdPartyInfoBean.thirdPartyName + "  ready\uff0cskip");
            return;
        }

        // The listener records each show for the impression limit and starts a new preload pass
        // when an ad closes.
        thirdPartyInfoBean.basePlatform.preload(mActivity, thirdPartyInfoBean.thirdPartyAppkey,
                thirdPartyInfoBean.thirdPartyBlockId, thirdPartyInfoBean.thirdPartyAppsecret, ourBlockId,
                new InterstitialAggregationAdEventListener() {
                    @Override
                    public void onAdClick(Activity activity, String blockId) {
                        Log.v(TAG,"onAdClick");
                    }

                    @Override
                    public void onAdShow(Activity activity, String blockId) {
                        Log.v(TAG,"onAdShow");
                        if (blockId != null && !"".equals(blockId)) {
                            // Updates the stored show count that checkBlockLimit later checks
                            // against the impression limit.
                            AdInfoDB.updateShowLimitBean(blockId);
                        }
                    }

                    @Override
                    public void onAdFailed(Activity activity, String blockId) {
                        Log.v(TAG,"onAdFailed");
                    }

                    @Override
                    public void onAdClose(Activity activity, String blockId) {
                        Log.v(TAG,"onAdClose");
                        // Resets the retry flag and immediately refills caches after an ad has
                        // been used.
                        isRetry = true;// 关闭广告之后再下载
                        downloadAd();
                    }

                    @Override
                    public void onCacheReady(Activity activity, String blockId) {
                        Log.v(TAG,"onCacheReady");
                    }
                });
    }

    public boolean getAdviewIsRetry() {
        return isRetry;
    }

    public void setAdviewIsRetry(boolean isRetry) {
        this.isRetry = isRetry;
    }

    /**
     * @param blockId
     * @return false-block超出限制, true-未超出限制
     * @Description 显示频率控制
     */
    private boolean checkBlockLimit(String blockId) {
        // Returns false once the block has reached its impression limit.
        return BlockConfigManager.getInstance().impressionLimit(blockId);
    }

    /**
     * @param activity
     * @param ourBlockId
     * @Description 显示插屏
     */
    public void show(Activity activity, String ourBlockId) {
        // The checks run in order: arguments, impression limit, network, then block rate. The
        // first check that fails logs a message and returns without showing anything or calling
        // any callback.
        Log.v(TAG, "---------------InterstitalAggregationSDK show---------------");
        // 参数校验
        if (activity == null || TextUtils.isEmpty(ourBlockId)) {
            Log.e(TAG, "show param error");
            return;
        }

        // (次数限制检测)
        if (!checkBlockLimit(ourBlockId)) {
            Log.w(TAG, "over than show limit");
            return;
        }

        // (网络检测)
        if (!ContextUtil.isNetworkConnected(activity.getApplicationContext())) {
            Log.w(TAG, "show network connection failed");
            return;
        }

        // (权重检测)
        if (!BlockConfigManager.getInstance().judgeBlockIsAllow(ourBlockId)) {
            Log.w(TAG, "judge block rate not pass");
            return;
        }

        // 权重选取
        ThirdPartyInfoBean thirdPartyInfoBean = BlockConfigManager.getInstance().choseLuckyPlatform(ourBlockId);
        if (thirdPartyInfoBean != null && thirdPartyInfoBean.basePlatform != null) {
            thirdPartyInfoBean.basePlatform.show(activity, thirdPartyInfoBean.thirdPartyBlockId, ourBlockId);
        }
    }

    /**
     * @param ourBlockId
     * @return true-预加载广告已准备完成，false-广告未准备完成
     * @Description 检测预加载广告是否已准备完成
     */
    public boolean getCacheReady(String ourBlockId) {
        boolean result = false;
        Log.v(TAG, "---------------InterstitalAggregationSDK getCacheReady---------------");

        // 参数校验
        if (TextUtils.isEmpty(ourBlockId)) {
            Log.e(TAG, "getCacheReady param error");

        } else {
            // (网络检测)
            if (getApplicationContext() == null) {
                return result;
            }

            if (!ContextUtil.isNetworkConnected(getApplicationContext())) {
                Log.w(TAG, "getCacheReady network connection failed");

            } else {
                result = BlockConfigManager.getInstance().getCacheReady(ourBlockId);

                // 检测一次广告缓存
                downloadAd();

                if (!result) {
                    // 未命中广告缓存
                    Log.w(TAG, ourBlockId + " not cache ready");
                }
            }
        }
        return result;
    }

    // 同步配置
    private void syncConfig() {

        // Handles the end of a config request. On failure it falls back to what is already stored.
        InterstitialAggregationAdRequestStateListener interstitialAggregationAdRequestStateListener = new InterstitialAggregationAdRequestStateListener() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess() {

            }

            @Override
            public void onRequestFailed(int code) {
                // The log text here also serves as the explanation for the steps that follow.
                Log.v(TAG, "If the config have already exists in database when the config " +
                        "request failed.It will update the config time stamp and render memory variable.");// 如果之前缓存的有配置信息，需要更新配置时间戳和渲染内存的变量
                GlobalConfigBean globalConfigBean = getConfig();
                if (globalConfigBean != null) {
                    // Stamps the cached global config with the current time in milliseconds and
                    // writes it back under the same app key.
                    globalConfigBean.timeStamp = String.valueOf(System.currentTimeMillis());
                    AdInfoDB.insertOrUpdateGlobalConfig(mAppkey, globalConfigBean);
                }

                // 渲染内存
                if (BlockConfigManager.getInstance().getBlockConfigBeanList() == null) {
                    BlockConfigManager.getInstance().setBlockConfigBeanList(AdInfoDB.queryBlockConfig());
                }

                downloadAd();
                // Registered even after a failed sync, so that a later connectivity change can
                // retry.
                if (mBroadcastReceiver == null) {
                    registerBoardcastReceiver(getApplicationContext());
                }
            }

            @Override
            public void onConfigRequestFinished(String mAppkey) {
                if (mInitFirst) {
                    mInitFirst = false;
                }
                // Posts a config-finished analytics event with empty block, version and platform
                // fields, then preloads with the new config.
                AnalysisBuilder.getInstance().postEvent(getApplicationContext(), generateReportInfoBean("",
                        AggregationAdConfiguration.POST_CONFIG_FINISHED, "", "", AggregationAdConfiguration.InterstitialAd));
                downloadAd();
            }
        };
        // The manager performs the request and calls this listener with the outcome.
        BlockConfigManager.getInstance().syncConfig(getApplicationContext(), mAppkey, getChannel(), interstitialAggregationAdRequestStateListener);
    }

    private String getChannel() {
        // Reads "channel_id" from the resource config only on the first call. A null or empty
        // value is replaced by the default channel id and cached, so the lookup is not repeated.
        if (mCacheChannel == null) {
            mCacheChannel = ResourceLoader.getDefault(getApplicationContext()).getConfig("channel_id");
        }
        if (mCacheChannel == null || mCacheChannel.equals("")) {
            mCacheChannel = AggregationAdConfiguration.DEFUALT_CHANNEL_ID;
        }
        return mCacheChannel;
    }

    /**
     * @param blockId               广告位ID
     * @param eventType             事件类型
     * @param thirdPartySdkVersion  第三方平台广告sdk版本号
     * @param platform              第三方广告平台
     * @param aggrType              聚合通信
     * @return ReportInfoBean
     * @Description 填充数据
     */
    public ReportInfoBean generateReportInfoBean(String blockId, String eventType, String thirdPartySdkVersion, String platform, String aggrType) {
        // Only copies the five arguments into a new bean. Empty strings are passed through for
        // fields an event does not use.
        ReportInfoBean reportInfoBean = new ReportInfoBean();
        reportInfoBean.blockId = blockId;
        reportInfoBean.eventType = eventType;
        reportInfoBean.thirdPartySdkVersion = thirdPartySdkVersion;
        reportInfoBean.platform = platform;
        reportInfoBean.aggrType = aggrType;
        return reportInfoBean;
    }

    private void registerBoardcastReceiver(Context context) {
        // Registers only once. The receiver forwards connectivity actions to onMessageReceived and
        // ignores null intents and empty actions.
        if(mBroadcastReceiver == null){
            // 初始化BroadcastReceiver网络状态变化监听
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(intent == null){
                        return;
                    }

                    String action = intent.getAction();
                    if (action == null || "".equals(action)) {
                        Log.w(TAG, "intent failed");
                        return;
                    }

                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        onMessageReceived(context, action);
                    }
                }

            };

            // 注册广播监听
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the context passed in. Callers pass the application context, which is
            // also the one used to unregister.
            context.registerReceiver(broadcastReceiver, intentFilter);
            mBroadcastReceiver = broadcastReceiver;
        }
    }

    /**
     * When a connection is present and the database has no global config, it syncs. With a stored
     * config, it syncs if memory has no block configs and otherwise starts a preload pass. When
     * offline, it does nothing.
     */
    private void onMessageReceived(Context context, String messageType) {
        if(messageType == null || context == null){
            Log.w(TAG, "onMessageReceived params error!!!");
            return;
        }

        if(messageType.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            // 无网跳转有网
            Log.e(TAG, "Boardcast Receiver!");
            // Checks the database for a stored global config under the current app key.
            if (ContextUtil.isNetworkConnected(context) && !AdInfoDB.queryGlobalConfigIsExist(mAppkey)) {
                // 有网，并且数据库没有缓存的配置信息
                Log.v(TAG, "Have network, database no config, syncConfig");

                // (更新配置)
                syncConfig();
            }
            // 有网，并且数据库有缓存的配置信息
            else if (ContextUtil.isNetworkConnected(context) && ContextUtil.isNetworkConnected(context)) {
                // The database has a config but memory does not yet, so a sync is needed to load
                // the block configs.
                if (BlockConfigManager.getInstance().getBlockConfigBeanList() == null) {
                    Log.v(TAG, "Have network, database have config, memory no config\uff0csyncConfig");

                    // (更新配置)
                    syncConfig();

                } else {
                    Log.v(TAG, "Have network, database have config, memory have config\uff0cdownload");

                    // (下载)
                    downloadAd();
                }
            }
            // 无网，并且(不管数据库有没有缓存的配置信息)
        }
    }

    /**
     * Exceptions from unregistering are swallowed. Clearing the field lets a later call register
     * the receiver again.
     */
    private void unregisterReceiver(){
        try {
            if (mBroadcastReceiver != null) {
                mAppContext.unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call this to stop listening for connectivity. Without it, the receiver stays registered on
     * the application context.
     */
    public void onDestory() {
        unregisterReceiver();
    }
    
    /**
     * Runs only if the interstitial class loads and the current process is not the library's dex
     * process. It then initialises AdManager with the application and key, and any exception,
     * including a missing class, is swallowed.
     */
    public void registerMeizu(Application application,String appkey){
    	//如果是Meizu广告，并且不是dex进程，执行注入代码
    	try {
    		if(Class.forName("com.meizu.advertise.api.Interstitial") != null && !ProcessUtils.isDexProcess(application)){
    			Log.v(TAG, "Execute Meizu ad register: " + appkey);
        	    AdManager.get();
        	    AdManager.init(application,appkey);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}

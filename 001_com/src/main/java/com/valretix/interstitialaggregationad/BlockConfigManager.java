/*
 * Keeps the list of interstitial block configs in memory and answers per-block questions from it:
 * which blocks still have a platform to load, whether the show limit is reached, whether the
 * block's percentage roll passes, and which ready platform wins a rate-weighted draw. syncConfig
 * and syncSplashConfig do their network work on one background thread and answer the listener on
 * the main thread. syncConfig writes the global and block configs to AdInfoDB and then swaps the
 * in-memory list, but only on success. The splash config goes to SharedPreferences instead.
 * Readers copy the volatile list reference to a local first, so each call works on one list.
 */
package com.valretix.interstitialaggregationad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.valretix.interstitialaggregationad.bean.BlockConfigBean;
import com.valretix.interstitialaggregationad.bean.GlobalConfigBean;
import com.valretix.interstitialaggregationad.bean.ThirdPartyInfoBean;
import com.valretix.interstitialaggregationad.database.AdInfoDB;
import com.valretix.interstitialaggregationad.factory.SplashFactory;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdRequestStateListener;
import com.valretix.interstitialaggregationad.network.NetworkExecute;
import com.valretix.interstitialaggregationad.utility.ContextUtil;
import com.valretix.interstitialaggregationad.utility.JsonKit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 广告位配置：从服务器同步插屏与开屏配置，按频次、概率和权重选择展示平台
 */
public class BlockConfigManager {
    private static final String TAG = "InterstitialAd_BlockConfigManager";
    /**
     * Shared by both fetches. Its exclusion strategy is given the field name basePlatform, the
     * runtime platform object that the status checks below query.
     */
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new JsonKit(new String[]{"basePlatform"})).create();
    private static final Random RANDOM = new Random();
    private static BlockConfigManager sBlockConfigManager;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread runs the syncs in submission order, so a splash sync queued behind a
     * config sync starts only when that one ends.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Replaced whole, on the main thread by syncConfig or by any caller of setBlockConfigBeanList;
     * volatile makes the new list visible to readers on other threads.
     */
    private volatile List<BlockConfigBean> mBlockConfigBeanList;

    private BlockConfigManager() {
    }

    public static synchronized BlockConfigManager getInstance() {
        if (sBlockConfigManager == null) {
            sBlockConfigManager = new BlockConfigManager();
        }
        return sBlockConfigManager;
    }

    public List<BlockConfigBean> getBlockConfigBeanList() {
        return mBlockConfigBeanList;
    }

    public void setBlockConfigBeanList(List<BlockConfigBean> blockConfigBeanList) {
        mBlockConfigBeanList = blockConfigBeanList;
    }

    /**
     * @return 含有未就绪(非请求中、非就绪)平台的广告位
     */
    public List<BlockConfigBean> getNotReadyPlatform() {
        // Reading the field once means the loop sees one list even if a sync swaps it midway.
        List<BlockConfigBean> blockConfigBeans = mBlockConfigBeanList;
        if (blockConfigBeans == null) {
            return null;
        }
        List<BlockConfigBean> notReady = new ArrayList<BlockConfigBean>();
        for (BlockConfigBean blockConfigBean : blockConfigBeans) {
            if (blockConfigBean.configs == null) {
                continue;
            }
            for (ThirdPartyInfoBean thirdPartyInfoBean : blockConfigBean.configs) {
                // A config without a platform object counts as STATUS_CODE_INIT, so its block is
                // reported as not ready.
                int code = thirdPartyInfoBean.basePlatform == null ? AggregationAdConfiguration.STATUS_CODE_INIT
                        : thirdPartyInfoBean.basePlatform.getStatusCode(blockConfigBean.blockId);
                if (code != AggregationAdConfiguration.STATUS_CODE_LOADING && code != AggregationAdConfiguration.STATUS_CODE_READY) {
                    notReady.add(blockConfigBean);
                    // One unready platform is enough, and break keeps each block in the result
                    // only once.
                    break;
                }
            }
        }
        return notReady;
    }

    /**
     * @return true-当天展示次数未达到广告位上限(未配置上限则不限)
     */
    public boolean impressionLimit(String blockId) {
        BlockConfigBean blockConfigBean = findBlock(blockId);
        if (blockConfigBean == null) {
            // An unknown block, or no list yet, answers false.
            return false;
        }
        try {
            // With showLimit "3", 2 shows give true and 3 give false. A null or non-numeric
            // showLimit throws NumberFormatException and means no limit.
            return AdInfoDB.queryShowCount(blockId) < Integer.parseInt(blockConfigBean.showLimit);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * 按广告位展示概率(百分比，未配置为100)掷骰
     */
    public boolean judgeBlockIsAllow(String blockId) {
        BlockConfigBean blockConfigBean = findBlock(blockId);
        if (blockConfigBean == null) {
            return false;
        }
        // A rate of "30" passes when the roll in [0,100) is below 30, on about 30% of calls. A
        // null or "" rate always passes, since every roll is below 100. An unparseable or negative
        // rate becomes 0 and never passes.
        float rate = blockConfigBean.rate == null || blockConfigBean.rate.isEmpty() ? 100 : parseRate(blockConfigBean.rate);
        return RANDOM.nextFloat() * 100 < rate;
    }

    /**
     * @return 在已就绪的平台中按权重选中的一个，没有就绪平台返回null
     */
    public ThirdPartyInfoBean choseLuckyPlatform(String blockId) {
        // Only platforms with a positive rate and READY status take part, so the draw never gets
        // an empty list from here.
        List<ThirdPartyInfoBean> readyPlatforms = readyPlatforms(blockId);
        return readyPlatforms.isEmpty() ? null : choseThirdPartyInfoBean(readyPlatforms);
    }

    public boolean getCacheReady(String blockId) {
        // Uses the same filter as choseLuckyPlatform, so it is true exactly when that method would
        // return non-null.
        return !readyPlatforms(blockId).isEmpty();
    }

    /**
     * 按rate权重选取；非空列表总返回一项(权重全为0时取第一项)
     */
    public static ThirdPartyInfoBean choseThirdPartyInfoBean(List<ThirdPartyInfoBean> thirdPartyInfoBeans) {
        float total = 0;
        for (ThirdPartyInfoBean thirdPartyInfoBean : thirdPartyInfoBeans) {
            total += parseRate(thirdPartyInfoBean.rate);
        }
        // Rates "1" and "3" give a total of 4 and a roll in [0,4). A roll below 1 picks the first;
        // otherwise 1 is subtracted, and a remainder below 3 picks the second.
        float roll = RANDOM.nextFloat() * total;
        for (ThirdPartyInfoBean thirdPartyInfoBean : thirdPartyInfoBeans) {
            float rate = parseRate(thirdPartyInfoBean.rate);
            if (roll < rate) {
                return thirdPartyInfoBean;
            }
            roll -= rate;
        }
        // Reached when every rate is 0 (a roll of 0 is never below 0) or when float rounding
        // leaves the roll past the last rate. An empty list throws here.
        return thirdPartyInfoBeans.get(0);
    }

    /**
     * 拉取全局配置和插屏广告位配置，保存到数据库和内存后在主线程回调
     */
    public void syncConfig(final Context context, final String appKey, final String channelId,
                           final InterstitialAggregationAdRequestStateListener listener) {
        AnalysisBuilder.getInstance().postEvent(context, InterstitalAggregationSDK.getInstance().generateReportInfoBean("",
                AggregationAdConfiguration.POST_REQUEST_CONFIG, "", "", AggregationAdConfiguration.InterstitialAd));
        // Called on the caller's thread before any network work; every later callback arrives on
        // the main thread.
        listener.onRequestStart();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean online = ContextUtil.isNetworkConnected(context);
                // Offline skips the fetch. The error code is picked now but reported only when the
                // list is null: online with a failed fetch gives REQUEST_CONFIG_FAILED.
                final List<BlockConfigBean> blockConfigBeans = online ? fetchConfig(appKey, channelId) : null;
                final int code = online ? ErrorCode.REQUEST_CONFIG_FAILED : ErrorCode.NETWORK_ERROR;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (blockConfigBeans == null) {
                            listener.onRequestFailed(code);
                            return;
                        }
                        // The list is swapped on the main thread just before the success
                        // callbacks, so they already see the new config.
                        mBlockConfigBeanList = blockConfigBeans;
                        listener.onRequestSuccess();
                        listener.onConfigRequestFinished(appKey);
                    }
                });
            }
        });
    }

    /**
     * 拉取开屏配置写入SharedPreferences "splashad"后在主线程回调
     */
    public void syncSplashConfig(final Context context, final String appKey, final String channelId,
                                 final InterstitialAggregationAdRequestStateListener listener) {
        AnalysisBuilder.getInstance().postEvent(context, InterstitalAggregationSDK.getInstance().generateReportInfoBean("",
                AggregationAdConfiguration.POST_REQUEST_SPLASH_CONFIG, "", "", AggregationAdConfiguration.SplashAd));
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 0 stands for success. Offline gives NETWORK_ERROR, and a failed fetch or save
                // gives REQUEST_SPLASH_CONFIG_FAILED.
                final int code = !ContextUtil.isNetworkConnected(context) ? ErrorCode.NETWORK_ERROR
                        : fetchSplashConfig(context, appKey, channelId) ? 0 : ErrorCode.REQUEST_SPLASH_CONFIG_FAILED;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            listener.onConfigRequestFinished(appKey);
                        } else {
                            listener.onRequestFailed(code);
                        }
                    }
                });
            }
        });
    }

    private List<BlockConfigBean> fetchConfig(String appKey, String channelId) {
        Map<String, String> params = requestParams(appKey, channelId, AggregationAdConfiguration.sdk_version,
                AggregationAdConfiguration.InterstitialAd, InterstitalAggregationSDK.getInstance().adsList);
        // Both requests share one parameter map, and the block request is skipped when the global
        // one returns null.
        String global = NetworkExecute.getInstance().executeGet(AggregationAdConfiguration.HOST + AggregationAdConfiguration.GET_GLOBAL_API, params);
        String blocks = global == null ? null
                : NetworkExecute.getInstance().executeGet(AggregationAdConfiguration.HOST + AggregationAdConfiguration.GET_API, params);
        try {
            // Gson gives null for a null body. A null or malformed blocks body throws inside this
            // try, and a missing "blocks" member parses to null, so every failure ends as a null
            // return.
            GlobalConfigBean globalConfigBean = GSON.fromJson(global, GlobalConfigBean.class);
            List<BlockConfigBean> blockConfigBeans = GSON.fromJson(JsonParser.parseString(blocks).getAsJsonObject().get("blocks"),
                    new TypeToken<List<BlockConfigBean>>() {
                    }.getType());
            if (globalConfigBean == null || blockConfigBeans == null) {
                return null;
            }
            // Stamped with the local time of saving, not taken from the server.
            globalConfigBean.timeStamp = String.valueOf(System.currentTimeMillis());
            AdInfoDB.insertOrUpdateGlobalConfig(appKey, globalConfigBean);
            // The database is written on the worker thread first; memory is updated later, on the
            // main thread, by syncConfig.
            AdInfoDB.replaceBlockConfig(blockConfigBeans);
            return blockConfigBeans;
        } catch (RuntimeException e) {
            Log.w(TAG, "config unusable: " + e);
            return null;
        }
    }

    private boolean fetchSplashConfig(Context context, String appKey, String channelId) {
        // Uses the same block endpoint as the interstitial fetch, but with the splash SDK version,
        // the SplashAd type and SplashFactory's ad list.
        String body = NetworkExecute.getInstance().executeGet(AggregationAdConfiguration.HOST + AggregationAdConfiguration.GET_API,
                requestParams(appKey, channelId, AggregationAdConfiguration.splash_sdk_version, AggregationAdConfiguration.SplashAd,
                        SplashFactory.getAdList()));
        try {
            JsonObject config = JsonParser.parseString(body).getAsJsonObject();
            SharedPreferences.Editor editor = context.getSharedPreferences("splashad", Context.MODE_PRIVATE).edit();
            // A missing or non-array "configs" throws here, before anything is committed, so an
            // incomplete answer leaves the previous preferences as they were.
            editor.putString("configs", config.getAsJsonArray("configs").toString());
            editor.putString("blockId", string(config, "blockId", ""));
            editor.putString("lifeCycle", string(config, "lifeCycle", AggregationAdConfiguration.DEFUALT_SPLASH_CONFIG_LIFECYCLE));
            editor.putString("lastUpdateTimestamp", String.valueOf(System.currentTimeMillis()));
            editor.putString("isShowView", string(config, "isShowView", AggregationAdConfiguration.DEFUALT_IS_SHOW_VIEW));
            editor.putString("viewDelay", string(config, "viewDelay", AggregationAdConfiguration.DEFUALT_DELAY_TIME));
            // commit writes synchronously and reports whether the save worked; that result becomes
            // the sync result.
            return editor.commit();
        } catch (RuntimeException e) {
            Log.w(TAG, "splash config unusable: " + e);
            return false;
        }
    }

    private static Map<String, String> requestParams(String appKey, String channelId, String sdkVersion, String adType, String adsList) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("appKey", appKey);
        params.put("channelId", channelId);
        params.put("sdkVersion", sdkVersion);
        params.put("adType", adType);
        params.put("adsList", adsList);
        return params;
    }

    private static String string(JsonObject object, String key, String defaultValue) {
        JsonElement element = object.get(key);
        // Absent or JSON null values take the default. An object value throws, which
        // fetchSplashConfig catches.
        return element == null || element.isJsonNull() ? defaultValue : element.getAsString();
    }

    private BlockConfigBean findBlock(String blockId) {
        List<BlockConfigBean> blockConfigBeans = mBlockConfigBeanList;
        if (blockConfigBeans != null) {
            for (BlockConfigBean blockConfigBean : blockConfigBeans) {
                // Blocks without an id are skipped, and the first match wins if ids repeat.
                if (blockConfigBean.blockId != null && blockConfigBean.blockId.equals(blockId)) {
                    return blockConfigBean;
                }
            }
        }
        return null;
    }

    private List<ThirdPartyInfoBean> readyPlatforms(String blockId) {
        List<ThirdPartyInfoBean> readyPlatforms = new ArrayList<ThirdPartyInfoBean>();
        BlockConfigBean blockConfigBean = findBlock(blockId);
        if (blockConfigBean != null && blockConfigBean.configs != null) {
            for (ThirdPartyInfoBean thirdPartyInfoBean : blockConfigBean.configs) {
                // Ready means a platform object, a positive rate and READY status for this block.
                if (thirdPartyInfoBean.basePlatform != null && parseRate(thirdPartyInfoBean.rate) > 0
                        && thirdPartyInfoBean.basePlatform.getStatusCode(blockId) == AggregationAdConfiguration.STATUS_CODE_READY) {
                    readyPlatforms.add(thirdPartyInfoBean);
                }
            }
        }
        return readyPlatforms;
    }

    /**
     * @return 权重值，无法解析或为负时为0
     */
    private static float parseRate(String rate) {
        try {
            // "25" gives 25 and "-5" gives 0. "abc" and null also give 0, because Float.parseFloat
            // throws NumberFormatException or NullPointerException and both are caught.
            return Math.max(0, Float.parseFloat(rate));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}

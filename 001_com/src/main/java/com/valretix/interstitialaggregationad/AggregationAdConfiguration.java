/*
 * Holds the shared constants of the ad aggregation code: server hosts and API paths, SDK and ad
 * network version strings and names, storage paths, database table names, status codes, report
 * event type codes and ad type flags. Almost everything is final. HOST, POST_HOST, REPOT_DEBUG and
 * AD_NATIVE_PICTURE_ROOT_PATH_REAL are mutable statics that start at their defaults, so code that
 * reassigns one changes it for every later reader in the process. The storage paths are computed
 * once, when the class is first loaded.
 */
package com.valretix.interstitialaggregationad;

import android.os.Environment;

public class AggregationAdConfiguration {

    //是否是debug版本
    public static final boolean DEBUG_VERSION = true;

    public static final String POST_API = "stat";
    public static final String GET_API = "VideoAds/getPicAdList";
    public static final String GET_GLOBAL_API = "VideoAds/getGlobalConfig";

    /**
     * Non-final flag that defaults to true; unlike DEBUG_VERSION, it can be changed at run time.
     */
    public static boolean REPOT_DEBUG = true;
    public static final String TEST_HOST = "http://test.api.adserver.example/";
    public static final String DEV_HOST = "http://dev.api.adserver.example/";
    public static final String FORMAL_HOST = "http://api.adserver.example/";
    /**
     * Mutable request host that starts at FORMAL_HOST; reassigning it to TEST_HOST or DEV_HOST
     * affects every read made afterwards.
     */
    public static String HOST = FORMAL_HOST;


    //开发环境域名
    public static final String DEV_POST_HOST = "http://dev.stat.adserver.example/";
    //测试环境域名
    public static final String TEST_POST_HOST = "http://test.stat.adserver.example/";
    //正式环境域名
    public static final String FORMAL_POST_HOST = "http://stat.adserver.example/";
    /**
     * Mutable report host that starts at FORMAL_POST_HOST and is kept apart from HOST, so reports
     * and ad requests can point at different environments.
     */
    public static String POST_HOST = FORMAL_POST_HOST;



    //------------------------======================SDK版本号=================================------------------------------------

    // 插全屏广告版本
    public static final String sdk_version = "0.19.1";
    //原生广告版本
    public static final String native_sdk_version = "0.1.0";
    // 开屏广告版本
    public static final String splash_sdk_version = "0.1.0";




    //------------------------======================各渠道版本号=================================------------------------------------
    public static final String AdMobVersion = "9.4";
    public static final String AdViewVersion = "3.4.2";
    public static final String AdwoVersion = "6.2";
    public static final String ApplovinVersion = "6.2.4";
    public static final String BaiduVersion = "5.6";
    public static final String ChartboostVersion = "6.4.2";
    public static final String CwmobiVersion = "4.0";
    public static final String FacebookVersion = "4.13.2";
    public static final String HouseAdVersion = "0.3.0";
    public static final String IflytekVersion = "3.0";
    public static final String InmobiVersion = "6.1.1";
    public static final String LenovoVersion = "3.2";
    public static final String ValretixVersion = "1.5.8";
    public static final String SmaatoVersion = "5.1.2";
    public static final String UCVersion = "1.7.0";
    public static final String AltavelVersion = "3.8.2";
    public static final String DianviewVersion = "1.3.0";
    public static final String MeizuVersion = "2.2.4";
    public static final String GDTVersion = "4.9.542";
    public static final String YumiVersion = "1.6.0";
    public static final String OppoVersion = "1.1.1";
    public static final String JinliChannelVersion = "1.0.7.e";
    public static final String BaiduChannelVersion = "1.1.0";
    public static final String DianruVersion = "1.0.1";
    //------------------------======================各渠道版本号=================================------------------------------------


    //------------------------======================各渠道名称=================================------------------------------------
    public static final String AdMob = "AdMob";
    public static final String AdView = "Adview";
    public static final String Adwo = "Adwo";
    public static final String Applovin = "Applovin";
    public static final String Baidu = "Baidu";
    public static final String Chartboost = "Chartboost";
    public static final String Cwmobi = "Cwmobi";
    public static final String Facebook = "Facebook";
    /**
     * HouseAd and Valretix hold the same name string, so a name comparison cannot tell these two
     * entries apart.
     */
    public static final String HouseAd = "Valretix";
    public static final String Iflytek = "Iflytek";
    public static final String Inmobi = "Inmobi";
    public static final String Lenovo = "LenovoAd";
    public static final String Valretix = "Valretix";
    public static final String Smaato = "Smaato";
    public static final String UC = "UC";
    public static final String Altavel = "Altavel";
    public static final String Dianview = "Dianview";
    public static final String Meizu = "Meizu";
    public static final String GDT = "GDT";
    public static final String Yumi = "Yumi";
    public static final String Oppo = "Oppo";
    public static final String JinliChannel = "JinliChannel";
    public static final String BaiduChannel = "BaiduChannel";
    public static final String Dianru = "Dianru";
    //原生广告渠道
    public static final String GDT_Native = "GDT_Native";
    /**
     * A prefix check on "GDT" would match GDT, GDT_Native and GDT_YS alike, so only an exact match
     * tells the three names apart.
     */
    public static final String GDT_YS = "GDT_YS";

    //------------------------======================各渠道名称==================================------------------------------------

    //默认展示板块的ID
    public static final String DEFUALT_CHANNEL_ID = "CURRENT00000";

    //默认是否显示广告，0代表不显示
    public static final String DEFUALT_IS_SHOW_VIEW = "0";

    //默认展示开屏广告时间
    public static final String DEFUALT_DELAY_TIME = "3000";

    public static final int RETRY_LIMIT = 3;
    public static final int duration = 1500;

    /**
     * Lifecycle values are stored as decimal text rather than numbers, so they have to be parsed
     * before any arithmetic; the splash default below, 600000, is a third of this 1800000.
     */
    public static final String CONFIG_LIFECYCLE = "1800000";

    public static final String DEFUALT_SPLASH_CONFIG_LIFECYCLE = "600000";

    /**
     * Evaluated once at class initialization from the platform's data directory; later changes in
     * storage state do not update it.
     */
    public static final String DATA_DIR = Environment.getDataDirectory().getPath();
    /**
     * Hidden directory on external storage under which all the ad paths below sit; each path ends
     * in a slash so the next segment can simply be appended.
     */
    public static final String SDCARD_ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/.skynet/v2/";
    public static final String AD_ROOT_PATH = SDCARD_ROOT_DIR + "valretix/";
    public static final String AD_PICTURE_ROOT_PATH = AD_ROOT_PATH + "pictures/";
    /**
     * Worked out, this is the external storage path followed by
     * "/.skynet/v2/valretix/pictures/YS/", since each constant appends one segment to the one
     * before it.
     */
    public static final String AD_YS_PICTURE_ROOT_PATH = AD_PICTURE_ROOT_PATH + "YS/";
    public static final String AD_NATIVE_PICTURE_ROOT_PATH = AD_PICTURE_ROOT_PATH + "Native/";
    /**
     * Non-final copy that starts equal to the native picture path; reassigning it leaves
     * AD_NATIVE_PICTURE_ROOT_PATH unchanged.
     */
    public static String AD_NATIVE_PICTURE_ROOT_PATH_REAL = AD_NATIVE_PICTURE_ROOT_PATH;
    public static final String AD_PICTURE_DATABASE_ROOT_PATH = AD_PICTURE_ROOT_PATH + "database/";



    //数据库名称
    public static final String AD_DATABASE_NAME = "interstital_aggregation_ad.db";
    /**
     * All these table names belong to the single database named by AD_DATABASE_NAME.
     */
    public static final String AD_INFO_TABLE = "ad_info_table";
    public static final String BLOCK_CONFIG_TABLE = "block_config_table";
    public static final String SHOW_LIMIT_TABLE = "show_limit_table";
    public static final String GLOBAL_CONFIG_TABLE = "global_config_table";
    public static final String NATIVE_GLOBAL_CONFIG_TABLE = "native_global_config_table";

    public static final int DATABASE_VERSION = 4;

    //广告当前状态码，初始化、请求中、就绪、完毕、失败
    public static final int STATUS_CODE_INIT = 0;
    public static final int STATUS_CODE_LOADING = 1;
    public static final int STATUS_CODE_READY = 2;
    public static final int STATUS_CODE_FINISHED = 3;
    public static final int STATUS_CODE_FAILED = 4;


    //插全屏上报事件类型
    public static final String POST_CONFIG_FINISHED = "12";
    /**
     * Event type codes are numeric strings and are not declared in order; interstitial events use
     * 8 to 16, splash 31 to 37 and native 41 to 46, so the three ranges never overlap.
     */
    public static final String POST_REQUEST_CONFIG = "11";
    public static final String POST_ONADCLICK = "10";
    public static final String POST_ONADCLOSE = "9";
    public static final String POST_ONADSHOW = "8";
    public static final String POST_REQUEST_AD = "14";
    public static final String POST_CACHE_READY = "13";
    public static final String POST_INIT_SDK = "15";
    public static final String POST_SDK_SHOW = "16";

    // 开屏广告上报事件类型
    public static final String POST_REQUEST_SPLASH_CONFIG = "31";
    public static final String POST_REQUEST_SPLASH_CONFIG_FINISHED = "32";
    public static final String POST_REQUEST_SPLASH = "33";
    public static final String POST_SPLASH_CACHE_READY = "34";
    public static final String POST_SPLASH_SHOW = "35";
    public static final String POST_SPLASH_CLICK = "36";
    public static final String POST_SPLASH_CLOSE = "37";

    //原生广告上报事件类型
    public static final String POST_REQUEST_NATIVE_CONFIG = "41";
    public static final String POST_REQUEST_NATIVE_CONFIG_FINISHED = "42";
    public static final String POST_REQUEST_NATIVE_AD = "43";
    public static final String POST_NATIVE_AD_CACHE_READY = "44";
    public static final String POST_REQUEST_NATIVE_AD_SHOW = "45";
    public static final String POST_REQUEST_NATIVE_AD_CLICK = "46";


    // 广告类型标识，1代表插全屏
    public static final String InterstitialAd = "1";
    // 广告类型标识，3代表开屏
    public static final String SplashAd = "3";
    // 广告类型标识,4代表原生
    public static final String NativeAd = "4";
}

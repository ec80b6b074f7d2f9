/*
 * Defines int error codes for ad loading and display failures, numbered consecutively from 101 to
 * 116 with no gaps and one constant per value.
 */
package com.valretix.interstitialaggregationad;

/**
 * Holds only constants and no instance state; the codes are plain ints, so callers can switch on
 * them.
 */
public class ErrorCode {



    //请求配置错误
    public static final int REQUEST_CONFIG_FAILED = 101;
    //数据库错误
    public static final int DATABASE_ERRROR = 102;
    //activity传入错误
    public static final int ACTIVITY_ERROR = 103;
    //图片下载失败
    public static final int IMAGE_DOWNLOAD_FAILED = 104;
    //网络不可用
    public static final int NETWORK_ERROR = 105;
    //展示错误
    public static final int SHOW_ERROR = 106;
    //广告图片名字错误
    public static final int IMAGE_NAME_ERROR = 107;
    //块ID错误
    public static final int BLOCKID_ERROR = 108;
    //appkey错误
    public static final int APPKEY_ERROR = 109;
    //外置存储不可用
    public static final int EXTERNAL_STORE_ERROR = 110;
    //没有写入外置存储的权限
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 111;
    //广告已安装
    public static final int AD_INSTALLED = 112;
    //图片地址错误
    public static final int IMAGE_URL_ERROR = 113;
    //广告配置列表错误
    public static final int AD_CONFIG_LIST_ERROR = 114;
    //请求开屏配置失败
    public static final int REQUEST_SPLASH_CONFIG_FAILED = 115;
    //请求原生配置失败
    public static final int REQUEST_NATIVE_CONFIG_FAILED = 116;

}

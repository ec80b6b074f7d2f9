/*
 * A singleton subclass that reuses YSDownloadManager's two-image download logic but writes files
 * under a different root; it shares the parent's static thread pool and HTTP client.
 */
package com.valretix.interstitialaggregationad.download;

import com.valretix.interstitialaggregationad.AggregationAdConfiguration;

/**
 * 原生广告图片下载，规则同YSDownloadManager，目录为 AD_NATIVE_PICTURE_ROOT_PATH_REAL
 */
public class NativeDownloadManager extends YSDownloadManager {
    private static NativeDownloadManager sNativeDownloadManager;

    private NativeDownloadManager() {
        super(AggregationAdConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL);
    }

    public static synchronized NativeDownloadManager getInstance() {
        if (sNativeDownloadManager == null) {
            sNativeDownloadManager = new NativeDownloadManager();
        }
        return sNativeDownloadManager;
    }
}

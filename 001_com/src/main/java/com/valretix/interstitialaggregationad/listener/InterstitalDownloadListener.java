/*
 * Receives the combined outcome for one ad's images, as YSDownloadManager aggregates it from the
 * per-file results.
 */
package com.valretix.interstitialaggregationad.listener;

import com.valretix.interstitialaggregationad.bean.NativeAdBean;

/**
 * 一条广告的全部图片下载结果
 */
public interface InterstitalDownloadListener {
    void onDownloadSucceeded(NativeAdBean nativeAdBean);

    void onDownloadFailed(NativeAdBean nativeAdBean);
}

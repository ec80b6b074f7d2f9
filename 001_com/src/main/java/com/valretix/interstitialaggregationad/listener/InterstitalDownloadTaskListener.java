/*
 * Per-file callback that each download task reports to; YSDownloadManager counts these results to
 * decide the outcome for the whole ad.
 */
package com.valretix.interstitialaggregationad.listener;

import com.valretix.interstitialaggregationad.bean.NativeAdBean;

/**
 * 单个文件下载任务的结果
 */
public interface InterstitalDownloadTaskListener {
    void onDownLoadSucceed(NativeAdBean nativeAdBean);

    void onDownLoadFailure(NativeAdBean nativeAdBean);
}

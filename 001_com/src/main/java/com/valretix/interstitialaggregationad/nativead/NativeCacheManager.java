/*
 * An in-memory map from our block id to the most recently stored native ad, shared by the whole
 * process. A later put for the same block replaces the earlier entry, and nothing is kept across
 * restarts. Both accessors synchronize on the singleton, so callbacks on pool threads and readers
 * can use it at the same time.
 */
package com.valretix.interstitialaggregationad.nativead;

import com.valretix.interstitialaggregationad.bean.NativeAdBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 已下载完成的原生广告，按我方广告位保存最新一条
 */
public class NativeCacheManager {
    private static NativeCacheManager sNativeCacheManager;
    private final Map<String, NativeAdBean> mNativeAdBeans = new HashMap<String, NativeAdBean>();

    private NativeCacheManager() {
    }

    public static synchronized NativeCacheManager getInstance() {
        if (sNativeCacheManager == null) {
            sNativeCacheManager = new NativeCacheManager();
        }
        return sNativeCacheManager;
    }

    public synchronized void putNativeBean(NativeAdBean nativeAdBean) {
        // A bean with a null ourBlockId is stored under the null key, which HashMap permits.
        mNativeAdBeans.put(nativeAdBean.ourBlockId, nativeAdBean);
    }

    /** The latest downloaded ad of our block id, or null. */
    public synchronized NativeAdBean getNativeBean(String ourBlockId) {
        return mNativeAdBeans.get(ourBlockId);
    }
}

/*
 * Plain data holder for one native ad; YSDownloadManager derives cache file paths from its iconUrl
 * and imageUrl, and NativeCacheManager keys it by ourBlockId.
 */
package com.valretix.interstitialaggregationad.bean;

/**
 * 一条原生广告的素材
 */
public class NativeAdBean {
    public String platformName;
    public String ourBlockId;
    public String iconUrl;
    public String imageUrl;
    public String title;
    public String desc;
    public String clickUrl;
    public String adId;
}

/*
 * Callbacks a banner ad reports: a load error message, a click, and a show with the banner view.
 */
package com.altavel.adsdk;

public interface AdBannerListener {
    void onAdError(String msg);
    void onAdClick();
    void onAdShow(Object bannerView);
}

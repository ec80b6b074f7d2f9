package com.zenrimex.android.sdk.ads.self.ads.b;

/**
 * What a BannerAD tells the app.
 */
public interface BannerListener {

    void onRequest();

    void onFailed(String msg);

    void onShow();

    void onShowFailed();

    void onClick();
}

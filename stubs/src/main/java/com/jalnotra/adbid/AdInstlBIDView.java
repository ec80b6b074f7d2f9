/*
 * Stand-in for the AdView interstitial SDK class, with only what platform.Adview calls: a plain ad
 * (stubads.PlainAd) that fills when app key and slot id are given.
 */
package com.jalnotra.adbid;

import android.app.Activity;

import stubads.PlainAd;

public class AdInstlBIDView extends PlainAd {
    private final Activity activity;
    private final String appKey;
    private final String posId;
    private AdInstlListener listener;

    public interface AdInstlListener {
        void onAdReceived();

        void onAdFailed(String reason);

        void onAdDisplayed();

        void onAdClicked();

        void onAdClosed();
    }

    public AdInstlBIDView(Activity activity, String appKey, String posId) {
        super("AdView");
        this.activity = activity;
        this.appKey = appKey;
        this.posId = posId;
    }

    public void setAdInstlListener(AdInstlListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        request(usable(appKey, posId));
    }

    public void showAd() {
        display(activity);
    }

    @Override
    protected void onLoaded() {
        listener.onAdReceived();
    }

    @Override
    protected void onFailed(String reason) {
        listener.onAdFailed(reason);
    }

    @Override
    protected void onShown() {
        listener.onAdDisplayed();
    }

    @Override
    protected void onClicked() {
        listener.onAdClicked();
    }

    @Override
    protected void onClosed() {
        listener.onAdClosed();
    }
}

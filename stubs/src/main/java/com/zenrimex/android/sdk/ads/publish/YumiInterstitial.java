/*
 * Stand-in for the Yumi interstitial, which platform.Yumi reaches by reflection (so each member is
 * declared here): a plain ad (stubads.PlainAd) that fills when a slot id is given; in auto mode it
 * requests the next ad after each close.
 */
package com.zenrimex.android.sdk.ads.publish;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.publish.listener.IYumiInterstititalListener;

import stubads.PlainAd;

public class YumiInterstitial extends PlainAd {
    private final Activity activity;
    private final String slotId;
    private final boolean auto;
    private IYumiInterstititalListener listener;

    public YumiInterstitial(Activity activity, String slotId, boolean auto) {
        super("Yumi");
        this.activity = activity;
        this.slotId = slotId;
        this.auto = auto;
    }

    public void setInterstitialEventListener(IYumiInterstititalListener listener) {
        this.listener = listener;
    }

    public void requestYumiInterstitial() {
        request(usable(slotId));
    }

    public void showInterstitial(boolean delay) {
        display(activity);
    }

    @Override
    protected void onLoaded() {
        listener.onInterstitialPrepared();
    }

    @Override
    protected void onFailed(String reason) {
        listener.onInterstitialPreparedFailed(reason);
    }

    @Override
    protected void onShown() {
        listener.onInterstitialExposure();
    }

    @Override
    protected void onClicked() {
        listener.onInterstitialClicked();
    }

    @Override
    protected void onClosed() {
        listener.onInterstitialClosed();
        if (auto) {
            requestYumiInterstitial();
        }
    }
}

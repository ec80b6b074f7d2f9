/*
 * Stand-in for the Gionee interstitial, which platform.JinliChannel reaches by reflection (so each
 * member is declared here): a plain ad (stubads.PlainAd) that fills when a slot id is given.
 */
package com.gionee.ad.interstitial;

import android.app.Activity;

import stubads.PlainAd;

public class GioneeInterstitialAd extends PlainAd {
    private final Activity activity;
    private final String blockId;
    private GioneeInterstitialListener listener;

    private GioneeInterstitialAd(Activity activity, String blockId) {
        super("Gionee");
        this.activity = activity;
        this.blockId = blockId;
    }

    public static GioneeInterstitialAd newInstance(Activity activity, String blockId) {
        return new GioneeInterstitialAd(activity, blockId);
    }

    public void setInterstitialListener(GioneeInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        request(usable(blockId));
    }

    public void show() {
        display(activity);
    }

    @Override
    protected void onLoaded() {
        listener.onReceiveAd();
    }

    @Override
    protected void onFailed(String reason) {
        listener.onFailedReceiveAd(501);
    }

    @Override
    protected void onShown() {
        listener.onDisplayAd();
    }

    @Override
    protected void onClicked() {
    }

    @Override
    protected void onClosed() {
        listener.onClosedAd();
    }
}

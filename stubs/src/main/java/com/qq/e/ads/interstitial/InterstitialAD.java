/*
 * Stand-in for the GDT interstitial SDK class, with only what the aggregation adapter
 * platform.GDT calls: a plain ad (stubads.PlainAd) that fills when app id and slot id are given.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;

import stubads.PlainAd;

public class InterstitialAD extends PlainAd {
    private final Activity activity;
    private final String appId;
    private final String posId;
    private ADListener listener;

    public interface ADListener {
        void onADReceive();

        void onNoAD(int errorCode);

        void onADExposure();

        void onADClicked();

        void onADClosed();
    }

    public InterstitialAD(Activity activity, String appId, String posId) {
        super("GDT");
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
    }

    public void setADListener(ADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        request(usable(appId, posId));
    }

    public void show() {
        display(activity);
    }

    @Override
    protected void onLoaded() {
        listener.onADReceive();
    }

    @Override
    protected void onFailed(String reason) {
        listener.onNoAD(501);
    }

    @Override
    protected void onShown() {
        listener.onADExposure();
    }

    @Override
    protected void onClicked() {
        listener.onADClicked();
    }

    @Override
    protected void onClosed() {
        listener.onADClosed();
    }
}

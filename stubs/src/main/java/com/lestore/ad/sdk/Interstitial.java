/*
 * Stand-in for the Lenovo interstitial: building it requests a plain ad (stubads.PlainAd) and shows
 * it as soon as it fills, which needs LestoreAD.init() first and a slot id.
 */
package com.lestore.ad.sdk;

import android.app.Activity;

import com.lestore.ad.sdk.listener.InterstitialListener;

import stubads.PlainAd;

public class Interstitial extends PlainAd {
    private final Activity activity;
    private final InterstitialListener listener;

    public Interstitial(Activity activity, String blockId, InterstitialListener listener) {
        super("Lenovo");
        this.activity = activity;
        this.listener = listener;
        request(LestoreAD.initialized && usable(blockId));
    }

    @Override
    protected void onLoaded() {
        display(activity);
    }

    @Override
    protected void onFailed(String reason) {
        listener.onInterstitialRequestFailed(reason);
    }

    @Override
    protected void onShown() {
        listener.onInterstitialShowSuccess(name + " ad shown");
    }

    @Override
    protected void onClicked() {
    }

    @Override
    protected void onClosed() {
        listener.onInterstitialDismiss();
    }
}

/*
 * Stand-in for the Meizu interstitial: building it requests a plain ad (stubads.PlainAd), which
 * fills when a slot id is given; show() shows it.
 */
package com.meizu.advertise.api;

import android.app.Activity;

import stubads.PlainAd;

public class Interstitial extends PlainAd {
    private final Activity activity;
    private final ClosableAdListener listener;

    public Interstitial(Activity activity, String blockId, ClosableAdListener listener) {
        super("Meizu");
        this.activity = activity;
        this.listener = listener;
        request(usable(blockId));
    }

    public void show() {
        display(activity);
    }

    @Override
    protected void onLoaded() {
        listener.onLoadFinished();
    }

    @Override
    protected void onFailed(String reason) {
        listener.onNoAd(501);
    }

    @Override
    protected void onShown() {
        listener.onExposure();
    }

    @Override
    protected void onClicked() {
        listener.onClick();
    }

    @Override
    protected void onClosed() {
        listener.onClose();
    }
}

/*
 * Stand-in for the AdView splash SDK class, with only what platform.AdviewSplash calls: building it
 * fetches a plain ad and, when app key and slot id are given, shows it in the container for
 * stubads.PlainAd.SPLASH_MILLIS, then closes.
 */
package com.jalnotra.adbid;

import android.app.Activity;
import android.view.ViewGroup;

import stubads.PlainAd;

public class AdSpreadBIDView extends PlainAd {
    private final ViewGroup container;
    private final AdInstlBIDView.AdInstlListener listener;

    public AdSpreadBIDView(Activity activity, String appKey, String posId, ViewGroup container, AdInstlBIDView.AdInstlListener listener) {
        super("AdView splash");
        this.container = container;
        this.listener = listener;
        request(usable(appKey, posId));
    }

    @Override
    protected void onLoaded() {
        listener.onAdReceived();
        displayIn(container);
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

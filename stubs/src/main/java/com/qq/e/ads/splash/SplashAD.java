/*
 * Stand-in for the GDT splash ad: building it fetches a plain ad and, when app id and
 * slot id are given, shows it in the container for stubads.PlainAd.SPLASH_MILLIS, then dismisses.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import stubads.PlainAd;

public class SplashAD extends PlainAd {
    private final ViewGroup container;
    private final SplashADListener listener;

    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, SplashADListener listener, int fetchDelay) {
        super("GDT splash");
        this.container = container;
        this.listener = listener;
        request(usable(appId, posId));
    }

    @Override
    protected void onLoaded() {
        displayIn(container);
    }

    @Override
    protected void onFailed(String reason) {
        listener.onNoAD(501);
    }

    @Override
    protected void onShown() {
        listener.onADPresent();
        listener.onADTick(SPLASH_MILLIS);
    }

    @Override
    protected void onClicked() {
        listener.onADClicked();
    }

    @Override
    protected void onClosed() {
        listener.onADDismissed();
    }
}

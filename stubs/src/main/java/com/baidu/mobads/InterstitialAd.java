/*
 * Stand-in for the Baidu interstitial, with only what platform.Baidu calls: a plain ad
 * (stubads.PlainAd) that fills when an ad place id is given.
 */
package com.baidu.mobads;

import android.app.Activity;

import stubads.PlainAd;

public class InterstitialAd extends PlainAd {
    private final String adPlaceId;
    private AdListener listener;

    public interface AdListener {
        void onAdReady();

        void onAdFailed(String reason);

        void onAdPresent();

        void onAdClick();

        void onAdDismissed();
    }

    public InterstitialAd(Activity activity, String adPlaceId) {
        super("Baidu");
        this.adPlaceId = adPlaceId;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        request(usable(adPlaceId));
    }

    public boolean isAdReady() {
        return filled();
    }

    public void showAd(Activity activity) {
        display(activity);
    }

    @Override
    protected void onLoaded() {
        listener.onAdReady();
    }

    @Override
    protected void onFailed(String reason) {
        listener.onAdFailed(reason);
    }

    @Override
    protected void onShown() {
        listener.onAdPresent();
    }

    @Override
    protected void onClicked() {
        listener.onAdClick();
    }

    @Override
    protected void onClosed() {
        listener.onAdDismissed();
    }
}

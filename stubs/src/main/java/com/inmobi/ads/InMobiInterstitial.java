/*
 * Stand-in for the InMobi interstitial, with only what platform.Inmobi calls: a plain ad
 * (stubads.PlainAd) that fills for a positive placement id.
 */
package com.inmobi.ads;

import android.app.Activity;

import stubads.PlainAd;

public class InMobiInterstitial extends PlainAd {
    private final Activity activity;
    private final long placementId;
    private final InterstitialAdListener listener;

    public interface InterstitialAdListener {
        void onAdLoadSucceeded();

        void onAdLoadFailed(String reason);

        void onAdDisplayed();

        void onAdClicked();

        void onAdDismissed();
    }

    public InMobiInterstitial(Activity activity, long placementId, InterstitialAdListener listener) {
        super("InMobi");
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        request(placementId > 0);
    }

    public boolean isReady() {
        return filled();
    }

    public void show() {
        display(activity);
    }

    @Override
    protected void onLoaded() {
        listener.onAdLoadSucceeded();
    }

    @Override
    protected void onFailed(String reason) {
        listener.onAdLoadFailed(reason);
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
        listener.onAdDismissed();
    }
}

/*
 * Stand-in for the Smaato interstitial: a plain ad (stubads.PlainAd) that fills when a positive
 * publisher id and adspace id are set.
 */
package com.smaato.soma.interstitial;

import android.app.Activity;

import stubads.PlainAd;

public class Interstitial extends PlainAd {
    private final Activity activity;
    private final AdSettings adSettings = new AdSettings();
    private InterstitialAdListener listener;

    public static class AdSettings {
        long publisherId;
        long adspaceId;

        public void setPublisherId(long publisherId) {
            this.publisherId = publisherId;
        }

        public void setAdspaceId(long adspaceId) {
            this.adspaceId = adspaceId;
        }

        public void setHttpsOnly(boolean httpsOnly) {
        }
    }

    public Interstitial(Activity activity) {
        super("Smaato");
        this.activity = activity;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void asyncLoadNewBanner() {
        request(adSettings.publisherId > 0 && adSettings.adspaceId > 0);
    }

    public void show() {
        display(activity);
    }

    @Override
    protected void onLoaded() {
        listener.onReadyToShow();
    }

    @Override
    protected void onFailed(String reason) {
        listener.onFailedToLoadAd();
    }

    @Override
    protected void onShown() {
        listener.onWillShow();
    }

    @Override
    protected void onClicked() {
        listener.onWillOpenLandingPage();
    }

    @Override
    protected void onClosed() {
        listener.onWillClose();
    }
}

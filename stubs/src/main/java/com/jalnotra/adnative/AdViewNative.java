/*
 * Stand-in for the AdView native ad SDK class, with only what platform.AdviewNative calls:
 * requestAd() hands back one plain native ad (stubads.PlainNativeData) on the main thread when app
 * key and slot id are given.
 */
package com.jalnotra.adnative;

import android.app.Activity;

import stubads.PlainAd;
import stubads.PlainNativeData;

public class AdViewNative {
    private final String appKey;
    private final String posId;
    private final NativeAdListener listener;

    /** One loaded AdView native ad. */
    public static class NativeAdModel extends PlainNativeData {
        NativeAdModel(String posId) {
            super("AdView", posId);
        }
    }

    public interface NativeAdListener {
        void onNativeAdReceived(NativeAdModel ad);

        void onNativeAdFailed(String reason);
    }

    public AdViewNative(Activity activity, String appKey, String posId, NativeAdListener listener) {
        this.appKey = appKey;
        this.posId = posId;
        this.listener = listener;
    }

    public void requestAd() {
        PlainAd.post(new Runnable() {
            @Override
            public void run() {
                if (PlainAd.usable(appKey, posId)) {
                    listener.onNativeAdReceived(new NativeAdModel(posId));
                } else {
                    listener.onNativeAdFailed("AdView: no ad for this slot");
                }
            }
        }, 0);
    }
}

/*
 * Stand-in for the InMobi native ad, with only what platform.InmobiNative calls: load() hands back
 * one plain native ad (stubads.PlainNativeData) on the main thread for a positive placement id.
 */
package com.inmobi.ads;

import android.app.Activity;

import stubads.PlainAd;
import stubads.PlainNativeData;

public class InMobiNative {
    private final long placementId;
    private final NativeAdListener listener;

    /** One loaded InMobi native ad. */
    public static class NativeAd extends PlainNativeData {
        NativeAd(long placementId) {
            super("InMobi", String.valueOf(placementId));
        }
    }

    public interface NativeAdListener {
        void onAdLoadSucceeded(NativeAd ad);

        void onAdLoadFailed(String reason);
    }

    public InMobiNative(Activity activity, long placementId, NativeAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        PlainAd.post(new Runnable() {
            @Override
            public void run() {
                if (placementId > 0) {
                    listener.onAdLoadSucceeded(new NativeAd(placementId));
                } else {
                    listener.onAdLoadFailed("InMobi: no ad for this placement");
                }
            }
        }, 0);
    }
}

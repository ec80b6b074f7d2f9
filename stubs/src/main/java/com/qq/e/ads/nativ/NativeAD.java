/*
 * Stand-in for the GDT native ad loader, with only what platform.GDTYS and
 * platform.GDTNative call: loadAD(count) hands back that many plain native ads on the main thread
 * when app id and slot id are given, else onNoAD.
 */
package com.qq.e.ads.nativ;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import stubads.PlainAd;

public class NativeAD {
    private final String appId;
    private final String posId;
    private final NativeAdListener listener;

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(int errorCode);

        void onADStatusChanged(NativeADDataRef nativeADDataRef);

        void onADError(NativeADDataRef nativeADDataRef, int errorCode);
    }

    public NativeAD(Activity activity, String appId, String posId, NativeAdListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(final int count) {
        PlainAd.post(new Runnable() {
            @Override
            public void run() {
                if (!PlainAd.usable(appId, posId) || count < 1) {
                    listener.onNoAD(501);
                    return;
                }
                List<NativeADDataRef> ads = new ArrayList<NativeADDataRef>();
                for (int i = 0; i < count; i++) {
                    ads.add(new NativeADDataRef(posId));
                }
                listener.onADLoaded(ads);
            }
        }, 0);
    }
}

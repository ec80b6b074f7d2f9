/*
 * Picks a native-ad adapter for a network name. It returns a new BaseNativePlatform when the name
 * matches one of three keys and that network's SDK class can be loaded, and null otherwise.
 */
package com.valretix.interstitialaggregationad.factory;

import com.valretix.interstitialaggregationad.platform.AdviewNative;
import com.valretix.interstitialaggregationad.platform.BaseNativePlatform;
import com.valretix.interstitialaggregationad.platform.GDTNative;
import com.valretix.interstitialaggregationad.platform.InmobiNative;

public class NativeFactory {
    private static final String TAG = "InterstitialAd_NativeFactory";

    /**
     * Nothing is cached, so repeated calls return separate adapters. Names are matched
     * case-sensitively. A missing SDK class makes Class.forName throw; the catch prints the trace
     * and null is returned.
     */
    public static BaseNativePlatform createPlatform(String thirdPartyName) {
        BaseNativePlatform baseNativePlatform = null;
        if ("Adview".equals(thirdPartyName)) {
            try {
                Class<?> aClass = Class.forName("com.jalnotra.adnative.AdViewNative");
                if (aClass != null) {
                    baseNativePlatform = new AdviewNative();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("GDT".equals(thirdPartyName)) {
            try {
                // This is the same probe class used by the GDT_YS interstitial key, so both depend
                // on one SDK class being present.
                Class<?> aClass = Class.forName("com.qq.e.ads.nativ.NativeAD");
                if (aClass != null) {
                    baseNativePlatform = new GDTNative();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ("Inmobi".equals(thirdPartyName)) {
            try {
                Class<?> aClass = Class.forName("com.inmobi.ads.InMobiNative");
                if (aClass != null) {
                    baseNativePlatform = new InmobiNative();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return baseNativePlatform;
    }
}

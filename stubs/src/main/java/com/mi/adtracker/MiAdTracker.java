/*
 * Stand-in for the Mi ad tracker SDK (com.mi.adtracker), which the Altavel SDK calls when its
 * channel is "mi": the calls are accepted and do nothing.
 */
package com.mi.adtracker;

import android.content.Context;

public final class MiAdTracker {

    private MiAdTracker() {
    }

    public static void trackInit(Context context, String key) {
    }

    public static void trackRequestAd() {
    }

    public static void trackShowAd() {
    }

    public static void trackFetchedAd() {
    }
}

/*
 * Stand-in for the LenovoAd platform's ad SDK entry: init() must run before an interstitial can fill.
 */
package com.lestore.ad.sdk;

import android.content.Context;

public class LestoreAD {
    static volatile boolean initialized;

    public static void init(Context context) {
        initialized = context != null;
    }
}

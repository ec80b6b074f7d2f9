/*
 * Stand-in for the Meizu ad SDK's manager, with only what InterstitalAggregationSDK.registerMeizu
 * calls: it keeps the app key it was started with.
 */
package com.meizu.advertise.api;

import android.app.Application;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    public static String appKey;

    public static Object get() {
        return INSTANCE;
    }

    public static void init(Application app, String key) {
        appKey = key;
    }
}

package com.zenrimex.android.sdk.ads.self.common;

import android.util.Log;

/**
 * Logging of the self-ad SDK. Debug mode is on when the tag "ZenrimexAds" is loggable at DEBUG
 * (adb shell setprop log.tag.ZenrimexAds DEBUG): then the test servers are used.
 */
public final class AdLog {

    private static final String DEBUG_TAG = "ZenrimexAds";

    private AdLog() {
    }

    public static boolean isDebug() {
        return Log.isLoggable(DEBUG_TAG, Log.DEBUG);
    }

    public static void log(String tag, String msg) {
        if (isDebug()) {
            Log.v(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}

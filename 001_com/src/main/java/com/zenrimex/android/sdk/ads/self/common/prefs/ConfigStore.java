package com.zenrimex.android.sdk.ads.self.common.prefs;

import android.content.Context;

/**
 * Settings of the self-ad SDK, kept in the app's shared preferences.
 */
public final class ConfigStore {

    private static final String PREFS = "zenrimex_ads";

    private ConfigStore() {
    }

    public static void put(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The value, or "" when it was never set. */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    /** The value as a number, or 0 when it was never set or is no number. */
    public static int getInt(Context context, String key) {
        try {
            return Integer.parseInt(getString(context, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

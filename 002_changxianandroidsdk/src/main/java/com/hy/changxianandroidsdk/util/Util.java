/*
 * Static helpers the SDK uses to describe the device and app in its requests: an install id, the
 * device model, URL encoding and the app version.
 */
package com.hy.changxianandroidsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private static final String PREFS = "changxian";
    private static final String KEY_UID = "uid";

    /** An id for this install: made once, then kept in the app's preferences. */
    public static synchronized String getUid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UID, uid).apply();
        }
        return uid;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Form-style UTF-8 encoding, in which a space becomes "+"; every Java platform must support
     * UTF-8, so the fallback to the raw text does not occur in practice.
     */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** The app's versionName, or "" when the package can't be read. */
    public static String getAppVersion(Context context) {
        try {
            // versionName can be null if the manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

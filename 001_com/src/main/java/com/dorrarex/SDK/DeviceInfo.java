/*
 * Static readers of device, app, network and telephony facts. Each is called on its own, and no
 * state is kept between calls. The IMEI, IMSI and cell readers check the permission first and also
 * catch SecurityException, returning "" in either case. getOperator makes no such check. getUdid
 * hashes the Android id through FileUtils.md5Hex.
 */
package com.dorrarex.SDK;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device and app facts sent with every request. A value that needs a permission the app
 * lacks, or that the system refuses, is sent empty.
 */
class DeviceInfo {

    /**
     * The MD5 of the Android id: the same on every run, so a saved udid still matches it.
     */
    public static String getUdid(Context context) {
        // String.valueOf turns a null Android id into the text "null", so a hash is still computed
        // from that text.
        return FileUtils.md5Hex(String.valueOf(getAndroidId(context)));
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion(Context context) {
        try {
            // Only a missing package gives "" here. The versionName itself is returned as it is,
            // even if it is null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        // loadLabel returns a CharSequence, which String.valueOf turns into plain text.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getBundleId(Context context) {
        return context.getPackageName();
    }

    /**
     * The hardware address of the Wi-Fi interface, as "aa:bb:cc:dd:ee:ff".
     */
    public static String getMacAddress() {
        try {
            // Only the interface named wlan0 (any letter case) that reports a hardware address
            // counts. If none matches, the loop ends and "" is returned.
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = face.getHardwareAddress();
                if (face.getName().equalsIgnoreCase("wlan0") && address != null) {
                    StringBuilder mac = new StringBuilder();
                    for (byte b : address) {
                        // %02x pads each byte to two lowercase hex digits. A negative byte such as
                        // -1 prints as ff, because Formatter prints byte values unsigned for %x.
                        mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", b));
                    }
                    return mac.toString();
                }
            }
        } catch (Exception e) {
            // Any failure, such as getNetworkInterfaces giving no list, is logged at debug level,
            // and the method then returns "".
            Logger.debug("Dorrarex", "getMacAddress: " + e);
        }
        return "";
    }

    public static String getPlatform() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Width x height in pixels, e.g. "1080x1920".
     */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static String getImei(Context context) {
        if (!FileUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            // Whatever getDeviceId returns, null included, is passed on unchanged.
            return telephony(context).getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        if (!FileUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            return telephony(context).getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getOperator(Context context) {
        // Unlike its neighbours, this reader makes no permission check and catches nothing.
        return telephony(context).getNetworkOperatorName();
    }

    public static String getCellInfo(Context context) {
        if (!FileUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return "";
        }
        try {
            // String.valueOf renders the list's own text, or "null" when the system gives no cell
            // info.
            return String.valueOf(telephony(context).getAllCellInfo());
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The type of the active network, e.g. "WIFI" or "MOBILE"; empty when offline.
     */
    public static String getNetworkType(Context context) {
        // Without ACCESS_NETWORK_STATE the ConnectivityManager is never queried.
        if (!FileUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return "";
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    public static boolean isSdCardMounted() {
        // Only the exact MEDIA_MOUNTED state counts, so a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}

/*
 * Static helpers that read network, permission, package, SIM, orientation and id state from an
 * Android Context. The package, IMEI and SIM lookups catch failures and return "" or 0 instead of
 * throwing. Both network checks go through activeNetwork, which yields null when there is no
 * ConnectivityManager or no active network. getSimCardType only delegates to getSimCardServerType.
 * The one piece of kept state is the UUID in the "interstitial_aggregation_ad" preferences.
 */
package com.valretix.interstitialaggregationad.utility;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备、网络与应用信息
 */
public class ContextUtil {

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // False both when no network is active and when one exists but is not yet connected.
        return info != null && info.isConnected();
    }

    public static boolean checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return "wifi"、"mobile"，无网络为""，不返回null
     */
    public static String getSimpleNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Any connected type other than Wi-Fi, not only cellular, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Covers NameNotFoundException and any other failure by giving "".
            return "";
        }
    }

    /**
     * 安装时生成并保存的UUID
     */
    public static synchronized String getUUID(Context context) {
        // The method is synchronized so two first-time callers can't each generate and save a
        // different id. commit writes synchronously, so the id is stored before it is returned.
        SharedPreferences preferences = context.getSharedPreferences("interstitial_aggregation_ad", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        // The id is made on the first call, not at install, and stays until the app's data is
        // cleared.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    public static String getIMEI(Context context) {
        try {
            // Without READ_PHONE_STATE the device id is never asked for, and "" is returned.
            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                return imei == null ? "" : imei;
            }
        } catch (Exception e) {
            // A SecurityException, or a null telephony service, ends here and falls through to "".
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 去掉首尾空白和不可打印字符，null返回""
     */
    public static String stringClean(String text) {
        if (text == null) {
            return "";
        }
        // Example: " a\tb\n" trims to "a\tb", then the tab is removed, giving "ab". \p{Cntrl}
        // covers only ASCII control characters, so other non-printable Unicode stays.
        return text.trim().replaceAll("\\p{Cntrl}", "");
    }

    public static int getSimCardType(Context context) {
        return getSimCardServerType(context);
    }

    /**
     * @return 1 移动,2 联通,3 电信,0 其它或无SIM卡
     */
    public static int getSimCardServerType(Context context) {
        String operator;
        try {
            operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        } catch (Exception e) {
            // A missing telephony service or a failed call counts as the 0 case.
            return 0;
        }
        // The operator code is matched as an exact string, and a null or unlisted code falls
        // through to 0.
        if ("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator)) {
            return 1;
        } else if ("46001".equals(operator) || "46006".equals(operator)) {
            return 2;
        } else if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
            return 3;
        }
        return 0;
    }

    /**
     * @return 1 竖屏,2 横屏
     */
    public static int getOrientation(Context context) {
        // Returns the Configuration constant unchanged, so an undefined orientation gives 0.
        return context.getResources().getConfiguration().orientation;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is null when the service is unavailable or no network is active, and both
        // callers check for that.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}

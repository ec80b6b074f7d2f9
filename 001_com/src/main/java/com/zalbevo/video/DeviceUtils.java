/*
 * Static helpers used around ad requests: pixel conversion, screen size, a persistent device id,
 * the shared query string, the user-installed package list, query parsing, intent launching, icons
 * and file MD5. The device id fallback and the installed-list snapshot are kept through
 * StorageUtils preferences. getInstalledPackages compares against the snapshot that
 * saveInstallList writes. The class holds no fields, so every call reads the system or preferences
 * again.
 */
package com.zalbevo.video;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Device, screen, package and request-parameter helpers.
 */
public final class DeviceUtils {

    public static int dipToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 2.75 is 27.5 + 0.5 =
        // 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static int toPixels(float dp) {
        // Uses the system's display metrics, so no Context is needed, but app-level configuration
        // overrides are not applied.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * ANDROID_ID; where the device has none, a random id made once and kept in the preferences.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is null or empty, a saved fallback is used. A new one is generated only
        // if none is saved yet, so the id stays stable across calls.
        if (TextUtils.isEmpty(id)) {
            id = StorageUtils.getPreference(context, "device_id", "");
            if (TextUtils.isEmpty(id)) {
                // The fallback is 32 hex characters: a random UUID with its four dashes removed.
                id = UUID.randomUUID().toString().replace("-", "");
                StorageUtils.setPreference(context, "device_id", id);
            }
        }
        return id;
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    /**
     * The common request parameters as "key=value&...&", always ending with "&"; placement_id is
     * added when one is given.
     */
    public static String buildRequestParams(Context context, String placementId) {
        String params = "device_id=" + getDeviceId(context) + "&package_name=" + getAppPackage(context)
                + "&os_type=android&os_version=" + Build.VERSION.RELEASE + "&sdk_int=" + Build.VERSION.SDK_INT + "&";
        // Example: placementId "p1" ends the string with "&sdk_int=<n>&placement_id=p1&". A null
        // or empty id adds nothing. Values are concatenated as they are, without encoding.
        if (!TextUtils.isEmpty(placementId)) {
            params = params + "placement_id=" + placementId + "&";
        }
        return params;
    }

    public static String buildRequestParamsWithAppId(Context context, String placementId, String appId) {
        // app_id goes last, after the optional placement_id, and the result still ends with "&".
        return buildRequestParams(context, placementId) + "app_id=" + appId + "&";
    }

    /**
     * The user-installed packages as a comma list, or "" when that list was already saved by
     * saveInstallList.
     */
    public static String getInstalledPackages(Context context) {
        StringBuilder list = new StringBuilder();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // Packages flagged FLAG_SYSTEM are skipped, as are entries without applicationInfo.
            // Names are joined with commas, with none before the first.
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                list.append(list.length() == 0 ? "" : ",").append(info.packageName);
            }
        }
        String installed = list.toString();
        // A list unchanged since the last saveInstallList returns "", so the full list is produced
        // only when it differs from the saved one.
        return installed.equals(StorageUtils.getPreference(context, ApiConfig.installedAppKey, "")) ? "" : installed;
    }

    public static void saveInstallList(Context context, String installList) {
        // An empty list is never saved, so it can't overwrite the last real snapshot.
        if (!TextUtils.isEmpty(installList)) {
            StorageUtils.setPreference(context, ApiConfig.installedAppKey, installList);
        }
    }

    /**
     * The device's build properties as "key=value&key=value".
     */
    public static String getSystemProperties() {
        // Each value is URI-encoded, so a space in a model name becomes %20.
        return "brand=" + Uri.encode(Build.BRAND) + "&manufacturer=" + Uri.encode(Build.MANUFACTURER)
                + "&model=" + Uri.encode(Build.MODEL) + "&release=" + Uri.encode(Build.VERSION.RELEASE);
    }

    /**
     * The query parameters of a URL, values left encoded.
     */
    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> params = new HashMap<String, String>();
        int start = url == null ? -1 : url.indexOf('?');
        if (start < 0) {
            return params;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs with no '=' or an empty key, and a repeated key keeps its last
            // value. Example: "u?x=1&y&=2&x=3" gives {x=3}.
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void sendResultBroadcast(Context context, String action, String result) {
        Intent intent = new Intent(action);
        intent.putExtra("result", result);
        context.sendBroadcast(intent);
    }

    public static Drawable loadAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            // Covers NameNotFoundException for an absent package by returning null.
            return null;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned rather than copied, so the caller shares it
        // with the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as a plain colour, report -1, so each side is
        // clamped to at least 1px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The package's icon resource, or the system's default app icon when it has none.
     */
    public static int getAppIconRes(Context context, String packageName) {
        try {
            int icon = context.getPackageManager().getApplicationInfo(packageName, 0).icon;
            if (icon != 0) {
                return icon;
            }
        } catch (Exception e) {
        }
        // An icon id of 0, or any lookup failure, gives the platform's default app icon. A
        // non-zero id belongs to the other package's resources, not this app's.
        return android.R.drawable.sym_def_app_icon;
    }

    /**
     * Lower-case hex MD5 of the file's bytes; "" when it can't be read.
     */
    public static String fileMd5(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            // Reads in 8 KB chunks until read reports the end of the stream.
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff makes each byte unsigned so "%02x" prints two digits, turning the
                // 16-byte digest into 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // A missing file or a read error gives "", which never equals a real digest.
            return "";
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }
}

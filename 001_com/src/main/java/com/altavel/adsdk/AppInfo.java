/*
 * Caches the host app's identity in static fields and builds an "app" JSON object with keys an,
 * pkg, ver, vc and ist. initAppInfo fills them once, and later calls return true without reading
 * again.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public class AppInfo {
	public static String appName = "";
	public static String versionName = "";
	public static String packageName = "";
	public static int versionCode = 0;
	public static long installTime = 0;
	public static String packageCacheDir = null;
	public static String packageDataDir = null;
	public static JSONObject app;
	private static boolean isInited = false;

	public final static boolean initAppInfo(Context context) {
		if (isInited)
			return isInited;
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			appName = applicationInfo.loadLabel(pm)
					.toString();
			packageName = context.getPackageName();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			installTime = packageInfo.firstInstallTime;
			app = new JSONObject();
			app.put("an", appName);
			app.put("pkg", packageName);
			app.put("ver", versionName);
			app.put("vc", versionCode);
			// If the package lookup throws, the fields set so far are kept, app may stay null, and
			// the flag is still set, so this step is never retried.
			app.put("ist", installTime);
		} catch (Exception e) {
		}
		// ConfigureModule builds its config file path from packageDataDir, so this must run before
		// that module is used.
		packageCacheDir = context.getCacheDir().getAbsolutePath();
		packageDataDir = context.getFilesDir().getAbsolutePath();
		isInited = true;
		return isInited;
	}


}

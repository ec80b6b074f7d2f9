/*
 * Static helpers for the bid banner. They read app and device facts from Android system services
 * and settings, open an SMS intent and colour keywords in text. For HTTP, fetch does one GET or
 * POST, and loadFile uses fetch plus md5 to keep each downloaded file once in the cache folder,
 * under a name derived from its URL. Lookups that lack a permission or find nothing mostly return
 * "" or null rather than throwing.
 */
package com.jalnotra.util;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Device facts for the bid request, links, files and HTTP for the bid banner.
 */
public final class AdViewUtils {

	private static final String TAG = "AdViewUtils";

	public static final int APP_CATEGORY = 0;
	/**
	 * Read once, when the class loads.
	 */
	public static final String DEVICE_MODEL = Build.MODEL;

	private AdViewUtils() {
	}

	public static void logInfo(String msg) {
		Log.i(TAG, msg);
	}

	/** Opens the messaging app for an sms: URL. */
	public static void sendSms(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
		// Needed because the Context passed in need not be an Activity, and starting an activity
		// from a non-Activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and a missing active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isScreenLocked(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km != null && km.isKeyguardLocked();
	}

	/** The app's key from the manifest's meta-data "jalnotra.appkey", or "". */
	public static String getAppKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData == null ? "" : info.metaData.getString("jalnotra.appkey", "");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getAppName(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getSdkVersion() {
		return "1.0";
	}

	/** The device id, or "" without READ_PHONE_STATE or where the system keeps it from apps. */
	public static String getImei(Context context) {
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		try {
			// Catching RuntimeException also covers the SecurityException thrown where the system
			// withholds the id.
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// getTypeName gives names such as "WIFI" or "MOBILE"; with no active network the result is
		// "".
		return info == null ? "" : info.getTypeName();
	}

	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getUpdateTime(Context context) {
		// Build.TIME is in milliseconds, so dividing by 1000 gives seconds: 1500000000123 becomes
		// "1500000000".
		return String.valueOf(Build.TIME / 1000);
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** {latitude, longitude} of the last known location, or null without location permission or fix. */
	public static String[] getLocation(Context context) {
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider's cached fix is used and no new location is requested, so a
		// device without a recent fix gets null.
		Location loc = lm == null ? null : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return loc == null ? null : new String[] {String.valueOf(loc.getLatitude()), String.valueOf(loc.getLongitude())};
	}

	/** {width, height} of the screen in pixels. */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] {dm.widthPixels, dm.heightPixels};
	}

	/** {width, height} of the screen, in dp when asked. */
	public static int[] getDisplaySize(Context context, boolean inDp) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float scale = inDp ? dm.density : 1f;
		// Uses integer truncation: 1080 px at density 2.75 is 392.7 dp and becomes 392.
		return new int[] {(int) (dm.widthPixels / scale), (int) (dm.heightPixels / scale)};
	}

	public static double getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** 1: phone. */
	public static int getDeviceType() {
		return 1;
	}

	/** The text with each occurrence of the keyword in the given colour. */
	public static CharSequence getColoredText(String text, String keyword, int color) {
		SpannableString s = new SpannableString(text);
		// An empty keyword would make indexOf match at the same index forever, so it is skipped.
		if (!TextUtils.isEmpty(keyword)) {
			// Each search starts after the previous match, so matches never overlap: keyword "aa"
			// in "aaaa" colours 0-2 and 2-4, but in "aaa" only 0-2.
			for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
				s.setSpan(new ForegroundColorSpan(color), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return s;
	}

	/**
	 * A local copy of the file at the URL, fetched once into the cache folder; paths under /assets
	 * are class path resources and stay as they are. Null when there is no URL or it can't be fetched.
	 */
	public static Object loadFile(Context context, String url, int type) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		if (url.startsWith("/assets")) {
			return url;
		}
		String name = Uri.parse(url).getLastPathSegment();
		int dot = name == null ? -1 : name.lastIndexOf('.');
		// The cache name is the 32-hex MD5 of the full URL plus the extension of its last path
		// segment. A segment "pic.png" gives the hash plus ".png", and a segment without a dot
		// gives no extension.
		File file = new File(context.getCacheDir(), md5(url) + (dot < 0 ? "" : name.substring(dot)));
		// An existing file is taken as complete, which is why each download goes to a .part file
		// first.
		if (!file.exists()) {
			try {
				byte[] data = fetch(url, null);
				File part = new File(file.getPath() + ".part");
				try (OutputStream out = new FileOutputStream(part)) {
					out.write(data);
				}
				// Renaming only after the full write keeps a half-written download from ever
				// sitting under the final name. A failed rename gives null.
				if (!part.renameTo(file)) {
					return null;
				}
			} catch (IOException e) {
				logInfo("can't load " + url + ": " + e);
				return null;
			}
		}
		return file.getAbsolutePath();
	}

	/** GETs the URL, or POSTs the body when there is one; the answer's bytes, or an IOException unless 2xx. */
	public static byte[] fetch(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The connect and read timeouts are 10 seconds each.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// A null body means GET; a non-null body turns the request into a form-encoded POST.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			// Integer division maps 200-299 to 2; any other code, such as 304 or 404, throws
			// before the body is read.
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				// read returns -1 at the end of the stream, which ends the loop.
				for (int n; (n = in.read(chunk)) > 0;) {
					buf.write(chunk, 0, n);
				}
				return buf.toByteArray();
			}
		} finally {
			// Runs on success and on every exception, releasing the connection.
			conn.disconnect();
		}
	}

	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				// Masking with 0xff makes each byte non-negative, so it prints as exactly two hex
				// digits and the 16-byte digest becomes 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected in practice.
			throw new IllegalStateException(e);
		}
	}
}

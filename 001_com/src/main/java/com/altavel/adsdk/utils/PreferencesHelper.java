/*
 * Wraps one private SharedPreferences file, with one instance per application context, in the same
 * way as DatabaseProvider. Writes use apply, so they are saved in the background while a read
 * right after a write already sees the new value.
 */
package com.altavel.adsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.altavel.adsdk.DeviceInfo;

/**
 * The SDK's saved values: app id, day of the last config fetch, device id, last location.
 */
public class PreferencesHelper {
	private static PreferencesHelper instance;
	private final Context context;
	private final SharedPreferences prefs;

	private PreferencesHelper(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("altavel_adsdk", Context.MODE_PRIVATE);
	}

	public static synchronized PreferencesHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new PreferencesHelper(app);
		}
		return instance;
	}

	public void saveAppid(String appid) {
		prefs.edit().putString("appid", appid).apply();
	}

	public String getAppid() {
		// A missing string reads as empty, and a missing int reads as 0.
		return prefs.getString("appid", "");
	}

	public int getConfigTime() {
		// 0 means the config-fetch day was never saved.
		return prefs.getInt("configTime", 0);
	}

	public void saveConfigTime() {
		// Stores the value of DeviceInfo.getToday(), which getConfigTime returns later.
		prefs.edit().putInt("configTime", DeviceInfo.getToday()).apply();
	}

	public String getDid() {
		return prefs.getString("did", "");
	}

	public void saveDid(String did) {
		prefs.edit().putString("did", did).apply();
	}

	public String getLgd() {
		return prefs.getString("lgd", "");
	}

	public void saveLgd(String lgd) {
		prefs.edit().putString("lgd", lgd).apply();
	}

	public String getLtd() {
		return prefs.getString("ltd", "");
	}

	public void saveLtd(String ltd) {
		prefs.edit().putString("ltd", ltd).apply();
	}

	public int getCollectIndex() {
		// This class has no setter for this key, so it returns 0 unless the key already holds a
		// value.
		return prefs.getInt("collectIndex", 0);
	}
}

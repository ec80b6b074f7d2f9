package com.altavel.adsdk;

import com.altavel.adsdk.net.ParseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser<T> implements ParseInfo {
	
	public static final String TAG = "JsonParser";
	
	
	
	/**
	 * 获取json对象中的布尔类型变量
	 * 
	 * @param json
	 *            json对象
	 * @param key
	 *            键
	 * @return
	 */
	public static boolean getBooleanValue(JSONObject json, String key) {
		boolean returnVal = false;
		try {
			if (json.has(key)) {
				returnVal = json.getBoolean(key);
			}
		} catch (JSONException e) {
		}
		return returnVal;
	}

	/**
	 * 获取json对象中的字符串类型变量
	 * 
	 * @param json
	 *            json对象
	 * @param key
	 *            键
	 * @return
	 */
	public static String getStringValue(JSONObject json, String key) {
		String returnVal = "";
		try {
			if (json.has(key)) {
				returnVal = json.getString(key).trim();
			}
		} catch (JSONException e) {
		}
		return returnVal;
	}

	/**
	 * 获取json对象中的整型变量
	 * 
	 * @param json
	 *            json对象
	 * @param key
	 *            键
	 * @return
	 */
	public static int getIntegerValue(JSONObject json, String key) {
		int returnVal = -1;
		try {
			if (json.has(key)) {
				returnVal = json.getInt(key);
			}
		} catch (JSONException e) {
		}
		return returnVal;
	}

	/**
	 * 获取json对象中的Long变量
	 * 
	 * @param json
	 *            json对象
	 * @param key
	 *            键
	 * @return
	 */
	public static long getLongValue(JSONObject json, String key) {
		long returnVal = -1;
		try {
			if (json.has(key)) {
				returnVal = json.getLong(key);
			}
		} catch (JSONException e) {
		}
		return returnVal;
	}
	
}

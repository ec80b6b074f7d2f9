package com.altavel.adsdk.utils;

import android.content.Context;
import android.net.Uri;

import com.altavel.adsdk.ConfigureModule;
import com.altavel.adsdk.DeviceInfo;
import com.altavel.adsdk.Imei;

import java.util.ArrayList;
import java.util.HashMap;

public class BuildUrl {

	private static final String AND = "&";

	/**
	 * The ext value goes through String.valueOf, so a null string shows up as "null".
	 */
	public static String buildConfig(String chn, String appid, String pkgname,
			String ext) {
		StringBuffer buf = new StringBuffer();
		String url = "http://api.adnet.example/phone/config.php?";
		buf.append(url)
				.append(buildKeyValuePair("c", chn))
				.append(AND)
				.append(buildKeyValuePair("appid", appid))
				.append(AND)
				.append(buildKeyValuePair("pkg", pkgname))
				.append(AND)
				.append(buildKeyValuePair("ext",
						String.valueOf(ext)));
		return buf.toString();
	}
	
	/**
	 * 构建小米渠道配置请求
	 * @param pkgname
	 * @return
	 */
	public static String buildMiChnConfig(String pkgname){
		StringBuffer buf = new StringBuffer();
		String url = "http://api.adnet.example/phone/mi.php?";
		buf.append(url)
				.append(buildKeyValuePair("pkg", pkgname));
		
		return buf.toString();
	}

	/**
	 * 构建心跳包
	 * 
	 * @param context
	 * @param src
	 * @param chn
	 * @return String
	 */
	public static String buildHeartBeat(Context context, int src, String chn) {
		StringBuffer buf = new StringBuffer();
		int netType = DeviceInfo.getNetWorkState(context);
		String url = "http://hapi.adnet.example/phone/heart.php?";

		buf.append(url)
				.append(buildKeyValuePair("did", DeviceInfo.getDid(context)))
				.append(AND)
				.append(buildKeyValuePair("idx", String
						.valueOf(PreferencesHelper.getInstance(context)
								.getCollectIndex()))).append(AND)
				.append(buildKeyValuePair("pid", PreferencesHelper.getInstance(context).getAppid()))
				.append(AND)
				.append(buildKeyValuePair("chn", chn))

				.append(AND)
				.append(buildKeyValuePair("net", String.valueOf(DeviceInfo.getNetWorkState(context))))
				.append(AND)
				.append(buildKeyValuePair("opt", String.valueOf(DeviceInfo.getOperator(context)))
		);

		// The ssid key is always sent. It only carries a value on Wi-Fi.
		if (netType == DeviceInfo.NetworkState.NS_WIFI) {
			buf.append(AND)
					.append(buildKeyValuePair("ssid", DeviceInfo.getSsid(context)));

		} else {
			buf.append(AND).append(buildKeyValuePair("ssid", ""));
		}

		buf.append(AND).append(buildKeyValuePair("src", String.valueOf(src)));

		Imei imei = new Imei();
		ArrayList<String> imeis = imei.getImei(context);
		// With no IMEIs neither ime key is sent. With more than two, only the first two are used.
		if (imeis.size() == 1) {
			buf.append(AND).append(buildKeyValuePair("ime", imeis.get(0)));
		} else if (imeis.size() >= 2) {
			buf.append(AND).append(buildKeyValuePair("ime", imeis.get(0)));
			buf.append(AND).append(buildKeyValuePair("ime2", imeis.get(1)));
		}

		// pkg is the host app's own package, added last after all device fields.
		buf.append(AND).append(buildKeyValuePair("pkg", context.getPackageName()));
		
		return buf.toString();
	}

	/**
	 * 构建安装包数据包
	 * 
	 * @param context
	 * @param src
	 * @param map
	 * @return
	 */
	public static String buildStayParams(Context context, int src,
			HashMap<String, String> map) {
		// Returns only a query string with no base URL. The map is expected to come from
		// AppUtils.getPackageInfo. Its rxb and txb values are sent as ixb and oxb, and a missing
		// key is sent as "null". The sec and pay parameters are always empty.
		StringBuffer buf = new StringBuffer();
		buf.append(buildKeyValuePair("did", DeviceInfo.getDid(context)))
				.append(AND)
				.append(buildKeyValuePair("pkg", map.get("pkg")))
				.append(AND)
				.append(buildKeyValuePair("pid", PreferencesHelper
						.getInstance(context).getAppid()))
				.append(AND).append(buildKeyValuePair("del", map.get("del")))
				.append(AND).append(buildKeyValuePair("md5", map.get("md5")))
				.append(AND).append(buildKeyValuePair("ixb", map.get("rxb")))
				.append(AND).append(buildKeyValuePair("oxb", map.get("txb")))
				.append(AND).append(buildKeyValuePair("sec", ""))
				.append(AND).append(buildKeyValuePair("pay", "")).append(AND)
				.append(buildKeyValuePair("src", String.valueOf(src)))
				.append(AND)
				.append(buildKeyValuePair("chn", ConfigureModule.getConfigureData(
						"", "c").toString()));

		return buf.toString();
	}

	/**
	 * The value is URL-encoded; a null becomes the text "null".
	 */
	private static String buildKeyValuePair(String key, String value) {
		return new StringBuilder(String.valueOf(key)).append("=")
				.append(Uri.encode(String.valueOf(value))).toString();
	}
}

/*
 * Keeps the SDK configuration as a static JSON object. initConfigModule loads it from config.cfg
 * under the app's data dir and adds default slots when "res" is missing. It then fetches a fresh
 * copy from the server unless one was saved today. A successful reply replaces the object and is
 * written back to the file. getConfigureData reads single entries and falls back to built-in
 * values when nothing is loaded. AppInfo.initAppInfo must run first, because every path uses
 * packageDataDir.
 */
package com.altavel.adsdk;

import android.content.Context;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.utils.BuildUrl;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.SDKLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigureModule {

	private static JSONObject configureDic;
	private static String ConfigFile = "config.cfg";

	public static void initConfigModule(final Context context, String appid) {

		try {
			String configFile = AppInfo.packageDataDir + "/"
					+ Constants.Altavel_Dir + "/" + ConfigFile;
			File file = new File(configFile);
			if (file.exists()) {
				// On malformed JSON the exception is caught and configureDic keeps its earlier
				// value, which may be null. The defaults step then throws and is also caught.
				configureDic = new JSONObject(
						DeviceInfo.readStringFromFile(file));
			} else {
				configureDic = new JSONObject();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// Only a server reply is expected to carry "res". A missing file or a file without it
			// gets defaults matching getConfigureData's fallbacks: a 20 interval, all switches on,
			// ext "none".
			if (!configureDic.has("res")) {
				JSONObject slots = new JSONObject();
				slots.put("enablelbs", 1);
				slots.put("ext", "none");
				slots.put("c", "wzhl");

				JSONObject banner = new JSONObject();
				banner.put("intervaltime", 20);
				banner.put("adswitch", 1);
				slots.put("banner", banner);

				JSONObject interst = new JSONObject();
				interst.put("adswitch", 1);
				slots.put("interst", interst);

				JSONObject splash = new JSONObject();
				splash.put("adswitch", 1);
				slots.put("splash", splash);

				configureDic.put("slots", slots);
				configureDic.put("res", 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The fetch is skipped when the saved config day equals today. The day is saved only after
		// a reply parses, so a failed fetch is retried on the next init.
		int day = PreferencesHelper.getInstance(context).getConfigTime();
		if (day == DeviceInfo.getToday())
			return;

		String pkg = context.getPackageName();
		// The current "c" and "ext" values go into the request, so defaults are sent when nothing
		// has been fetched yet.
		String url =BuildUrl.buildConfig(getConfigureData("","c").toString(),appid,pkg,getConfigureData("","ext").toString());
		SDKLog.e("ConfigUrl", url);
		HttpUtil.
		AddTaskToQueueTail(url,0, new ClickParser(), new TaskEntity.OnResultListener() {

			@Override
			public void onResult(Object result) {
				TaskEntity taskEntity = (TaskEntity) result;

				try {
					String src = (String) taskEntity.outObject;
					// The reply replaces the whole object. If it lacks "slots", every later lookup
					// throws inside getConfigureData and returns "".
					configureDic = new JSONObject(src);
					String configFile = AppInfo.packageDataDir + "/"
							+ Constants.Altavel_Dir + "/" + ConfigFile;
					File file = new File(configFile);
					// Creates the Altavel directory on first save.
					file.getParentFile().mkdirs();
					DeviceInfo.writeStringToFile(file, src);
					PreferencesHelper.getInstance(context).saveConfigTime();
				} catch (JSONException e) {

				}

			}

			@Override
			public void onError(Object result) {

			}
		});

	}

	/**
	 * Returns an Integer, a Boolean or a String, depending on the entry. It returns "" for unknown
	 * names, missing keys or any error, so callers must cast with care. For example, ("banner",
	 * "adswitch") with a stored 0 gives false.
	 */
	public static Object getConfigureData(String scopeID, String entrName) {

		Object obj = "";
		try {
			if (configureDic == null) {
				String configFile = AppInfo.packageDataDir + "/"
						+ Constants.Altavel_Dir + "/" + ConfigFile;
				File file = new File(configFile);
				if (file.exists()) {
					configureDic = new JSONObject(
							DeviceInfo.readStringFromFile(file));
				}
			}
			// Built-in defaults when no configuration is available
			if (configureDic == null) {
				if (scopeID.equals("banner")) {
					if (entrName.equals("intervaltime"))
						return 20;
					if (entrName.equals("adswitch"))
						return true;
				} else if (scopeID.equals("interst")) {
					if (entrName.equals("adswitch"))
						return true;
				} else if (scopeID.equals("splash")) {
					if (entrName.equals("adswitch"))
						return true;
				} else {
					if (entrName.equals("enablelbs"))
						return true;
					if (entrName.equals("ext"))
						return "none";
					if (entrName.equals("c"))
						return "wzhl";
				}
			}
			JSONObject json = configureDic.getJSONObject("slots");
			if (scopeID.equals("banner")) {
				if (entrName.equals("intervaltime")) {
					obj = json.getJSONObject("banner").getInt("intervaltime");
				} else if (entrName.equals("adswitch")) {
					obj = json.getJSONObject("banner").getInt("adswitch") == 1 ? true
							: false;
				}
			} else if (scopeID.equals("interst")) {

				if (entrName.equals("adswitch")) {
					obj = json.getJSONObject("interst").getInt("adswitch") == 1 ? true
							: false;
				}
			} else if (scopeID.equals("splash")) {
				if (entrName.equals("adswitch")) {
					obj = json.getJSONObject("splash").getInt("adswitch") == 1 ? true
							: false;
				}
			} else {
				if (entrName.equals("enablelbs")) {
					obj = json.getInt("enablelbs") == 1 ? true : false;
				} else if (entrName.equals("ext")) {
					obj = json.getString("ext");
				} else if (entrName.equals("c")) {
					obj = json.getString("c");
				}
			}
		} catch (Exception e) {

		}

		return obj;
	}

}

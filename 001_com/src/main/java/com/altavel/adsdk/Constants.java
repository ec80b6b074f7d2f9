/*
 * Holds constants shared across the SDK: server endpoints, ad type codes, message codes chained
 * from ACTION_BASE, user-facing toast texts, millisecond timings, request and preference key
 * names, the storage directory name and an embedded public key.
 */
package com.altavel.adsdk;

public class Constants {

	public static final int HEART_VERSION = 1;

	/**
	 * HREAT_URL and CONFIG_URL end in "?" so query parameters can be appended directly.
	 */
	public static final String HREAT_URL = "http://hapi.adserver.example/phone/heart.php?";

	public static final String SERVER_URL = "http://api.adserver.example/phone/get.php";
	public static final String VIDEO_SERVER_URL = "http://api.adserver.example/phone/video.php";
	public static final String STAY_URL = "http://api.adserver.example/phone/stay.php";
	public static final String CONFIG_URL = "http://api.adserver.example/phone/config.php?";
	public static final int AD_TYPE_BANNER = 0;
	public static final int AD_TYPE_POSTER = 1;
	public static final int AD_TYPE_VIDEO = 3;
	public static final int AD_TYPE_SPLASH = 4;
	public static final int SRC_HEART = 1;
	public static final int SRC_JS = 2;
	/**
	 * ACTION_BASE is also the base of AdWebClient's click-tracking action, 256 plus the ad type.
	 */
	public static final int ACTION_BASE = 256;
	public static final int MSG_SUCCESS = 0;
	/**
	 * The codes count up from ACTION_BASE: MSG_SHOW_AD 257, MSG_DISMISS 258, MSG_REQUES_AD 259,
	 * MSG_TRACK 260, MSG_LOAD_FINISH 261, MSG_LOAD_ERROR 262.
	 */
	public static final int MSG_SHOW_AD = ACTION_BASE + 1;
	public static final int MSG_DISMISS = MSG_SHOW_AD + 1;
	public static final int MSG_REQUES_AD = MSG_DISMISS + 1;
	public static final int MSG_TRACK = MSG_REQUES_AD + 1;
	public static final int MSG_LOAD_FINISH = MSG_TRACK + 1;
	public static final int MSG_LOAD_ERROR = MSG_LOAD_FINISH + 1;
	/**
	 * 5 * 1000 gives 5000 ms.
	 */
	public static final long DISMISS_DELAY = 5 * 1000;
	/**
	 * AdWebClient ignores page starts at this URL when deciding whether a click happened.
	 */
	public static final String URL_ABOUT_BLANK = "about:blank";
	public static final String ACTION_START_UP = "altavel_action_start_up";

	public static final String APP = "app";
	public static final String DEVICE = "device";
	public static final String GEO = "geo";
	public static final String CHN = "chn";

	public static final String VERSION = "6";
	public static final String SDK_VERSION = "3.8";
	public static final String PLATFORM_ANDROID = "1";
	public static final String PLATFORM_IOS = "2";
	/**
	 * AdWebClient shows MSG_DOWNLOADING as a toast when an APK download starts.
	 */
	public static final String MSG_DOWNLOADING = "正在下载中...请稍候!";
	public static final String MSG_DOWNLOADED = "已下载完成,点击请安装!";
	public static final String MSG_INSTLLED = "已安装成功,点击进入!";
	public static final String MSG_DOWNLOAD_TIPS = "已下载 ";

	/**
	 * GAP is 6000 ms, and FIFTEEN_MINUTES is 900000 ms.
	 */
	public static final long GAP = 6 * 1000;
	public static final long FIFTEEN_MINUTES = 15 * 60 * 1000;

	public static final String CHN_MI = "mi";
	public static final String CHN_MI_URL = "http://api.adserver.example/phone/mi.php?";
	/**
	 * Directory under the app's files dir where ConfigureModule keeps config.cfg.
	 */
	public static final String Altavel_Dir = "Altavel";
	public static final String Altavel_Slotid = "slotid";
	public static final String Altavel_Appid = "appid";
	public static final String MI_ID = "YOUR_MI_ID";
	public static final int Anime_Duration = 1000;
	/**
	 * Parameter key names, such as "adw" and "adh" for ad width and height.
	 */
	public static final String AD_WIDTH = "adw";
	public static final String AD_HEIGHT = "adh";
	public static final String ORIENTATION = "orientation";
	public static final String AD_TYPE = "adt";
	
	/**
	 * The key text keeps a newline every 64 characters, so it is split into concatenated lines.
	 */
	public static final String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAytPGbwp33vhhfpVngiFS\n" + 
			"T9Pi7Z3y6gKHo2hpvaE1W6qHUyXIla8JRZe+hPY96rsVZOc0e4uZCIDVDceifWYS\n" + 
			"1xhQ/KcRfouBMCwTnJCz5jMLfnRBZICpAemRdOpnK4eSQFxPHn9brMAPvFxgFMeT\n" + 
			"qAhi5HhRJuC5IectlJvqCldUeUsnQNW2dMJCr1yL/XxsEaQCQt5iRZ5AXbAydt3Q\n" + 
			"IG9nk4tOtLwh3ST61A2ABTRel1CsFZlxqXJP04absi6GuHpWpUCC18Sxb4acH57R\n" + 
			"DA7VmC0h2A93X1JXcDX3r71oiOjyotKoyVO/eeSM2Uhwvxy3DQcymPkrg2yMxIm4\n" + 
			"CQIDAQAB";
}

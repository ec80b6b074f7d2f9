package com.altavel.adsdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.altavel.adsdk.utils.MD5;
import com.altavel.adsdk.utils.PreferencesHelper;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Collects device, network and screen attributes once into static fields and the device JSON;
 * every field is empty or zero until initDeviceInfo runs.
 */
public final class DeviceInfo {
	public static PreferencesHelper helper;
	/**
	 * Codes stored under "net"; mobile types are graded by getMobileNetworkType.
	 */
	public class NetworkState {
		public static final int NS_UNKNOWN = 0;
		public static final int NS_WIFI = 1;
		public static final int NS_2G = 2;
		public static final int NS_3G = 3;
		public static final int NS_4G = 4;
	}
	public static JSONObject device; 
	public static boolean isSim;
	public static int screenWidth;
	public static int screenHeight;
	public static int densityDpi;
	private static String operator = "";
    private static String ssid = "";
    private static String bssid = "";
    private static String did = "";
    public static String USER_AGENT = "";
    public static String mac = "";
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static void initDeviceInfo(Context context) {
		// getDefaultUserAgent exists only from API 17, so older releases get a hand-built string.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            USER_AGENT = WebSettings.getDefaultUserAgent(context);
        } else {
            USER_AGENT = getCurrentUserAgent();
        }

		TelephonyManager tel=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		Imei imei = new Imei();
		ArrayList<String> imeiList = imei.getImei(context);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		mac = wifiInfo.getMacAddress();
		bssid = wifiInfo.getBSSID();
		// getSSID returns the name wrapped in double quotes, which are stripped here.
		ssid = wifiInfo.getSSID().replaceAll("\"", "");
		String icc = null;
		try {
			icc = tel.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (tel != null && tel.getSimState() == TelephonyManager.SIM_STATE_READY) {
			isSim = true;
        }
        
		String ov = Build.VERSION.RELEASE;
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;  
        screenHeight = dm.heightPixels; 
        densityDpi = dm.densityDpi;
        
        float dpi = dm.density;
        // Underscores in the model become "!", so "A_B" is sent as "A!B".
        String mdl = Build.MODEL.replaceAll("_", "!");
        String brd = Build.BRAND;
		int net = getNetWorkState(context);
		String opt = getOperator(context);
		String aid = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);

		helper = PreferencesHelper.getInstance(context);
		// Lookup order is preferences, then the .sys file on external storage, then a hash. The
		// result is written back to both stores, so later runs read the same value.
		did = helper.getDid();
		if (TextUtils.isEmpty(did)) {
			File sys = new File(getSdcardPath()+"/Android/.sys");
			String id = readStringFromFile(sys);
			// A missing or unreadable file gives null, so trim throws, the catch swallows it and
			// did stays empty, which triggers the hash below.
			try {
				did = id.trim();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(did)) {
				// Hashes the first list entry, the MAC and the value under the Android ID key,
				// joined with no separator.
				did = MD5.getMD5((imeiList.isEmpty() ? "" : imeiList.get(0)) + mac
						+ aid);
			}
			helper.saveDid(did);
			writeStringToFile(sys, did);
			
		}
		
		try {
			device = new JSONObject();
			device.put("did", did);
			
			// "ime2" is written only when the list has at least two entries; an empty list writes
			// neither key.
			if (imeiList.size() == 1) {
				device.put("ime", imeiList.get(0));
			} else if (imeiList.size() >= 2) {
				device.put("ime", imeiList.get(0));
				device.put("ime2", imeiList.get(1));
			}
			
			if(TextUtils.isEmpty(icc)){
				device.put("icc", "");
			} else {
				device.put("icc", icc);
			}
			
			device.put("plt", "1");
			device.put("ov", ov);
			device.put("dpi", dpi);
			device.put("swidth", screenWidth);
			device.put("sheight",screenHeight);
			device.put("mdl", mdl);
			device.put("brd", brd);
			device.put("aid", aid);
			device.put("lg", Locale.getDefault().getLanguage());
			device.put("net", net);
			device.put("opt", opt);
			if(TextUtils.isEmpty(mac)) {
				device.put("mac", "");
			} else {
				device.put("mac", mac);
			}
			
			// Sent as 1 only when the SIM state was ready during this run.
			device.put("si", isSim? 1:0);
			device.put("bssid", bssid);
			device.put("ssid", ssid);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				device.put("ua", USER_AGENT);
	        } else {
	        	device.put("ua", USER_AGENT);
	        }
			
			// All puts share one try, so a failure leaves device holding only the keys put before
			// it.
			device.put("storesize", getStorageSize(context));
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public static String getSsid(Context context) {
		if (TextUtils.isEmpty(ssid)) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			wifiInfo.getMacAddress();
			// Also drops angle brackets, so "<unknown ssid>" comes back as "unknown ssid". The
			// cached value is reused once it is non-empty.
			ssid = wifiInfo.getSSID().replaceAll("\"", "").replaceAll("<", "").replaceAll(">", "");
		}
		
		return ssid;
	}
	
	/**
	 * Same lookup order as initDeviceInfo, but any Throwable is swallowed and the current did,
	 * possibly empty, is returned.
	 */
	public static String getDid(Context context) {
	    try {
	        if (TextUtils.isEmpty(did)) {
	            if (helper == null){
	                helper = PreferencesHelper.getInstance(context);
	            }
	            did = helper.getDid();
	            if (TextUtils.isEmpty(did)) {
	                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	                Imei imei = new Imei();
	                ArrayList<String> imeiList = imei.getImei(context);
	                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	                String mac = wifiInfo.getMacAddress();
	                String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	                File sys = new File(getSdcardPath()+"/Android/.sys");
	                String id = readStringFromFile(sys);
	                try {
	                    did = id.trim();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                if (TextUtils.isEmpty(did)) {
	                    did = MD5.getMD5((imeiList.isEmpty() ? "" : imeiList.get(0)) + mac+ aid);
	                }
	                helper.saveDid(did);
	                writeStringToFile(sys, did);
	                
	            }
	        }
	    } catch(Throwable ex) {
	        
	    }
		return did;	
	}
	
	public static int getToday() {
        Calendar cal = Calendar.getInstance();  
        // Year digits followed by the unpadded day of year. Day 7 gives the year then "7", and day
        // 300 the year then "300".
        String date = cal.get(Calendar.YEAR) + "" + cal.get(Calendar.DAY_OF_YEAR);
        
        return  Integer.parseInt(date);
	} 
	  
	@SuppressWarnings("deprecation")
	private synchronized static String getStorageSize(Context context) {
		File path = Environment.getExternalStorageDirectory();  
        StatFs stat = new StatFs(path.getPath());  
        long blockSize = stat.getBlockSize();  
        long totalBlocks = stat.getBlockCount();  
        long availableBlocks = stat.getAvailableBlocks();  
          
        // Byte counts, e.g. 1,000,000 blocks of 4096 bytes gives 4096000000.
        long totalSize = totalBlocks * blockSize;  
        long availableSize = availableBlocks * blockSize;  
          
        // Format is "total_available", both in bytes.
        return String.valueOf(totalSize)+"_"+String.valueOf(availableSize); 
	}
	
	private static synchronized String getCurrentUserAgent() {
        Locale locale = Locale.getDefault();
        StringBuffer buffer = new StringBuffer();
        String version = Build.VERSION.RELEASE;
        // An empty release string falls back to "Mozilla/1.0".
        if (version.length() > 0) {
            buffer.append("Mozilla/" + version).append("(Linux; Android " + version);
        } else {
            buffer.append("Mozilla/1.0").append("(Linux; Android " + version);
        }
        buffer.append("; ");
        String language = locale.getLanguage();
        if (language != null) {
            buffer.append(language.toLowerCase());
            String country = locale.getCountry();
            if (country != null) {
                buffer.append("-");
                buffer.append(country.toLowerCase());
            }
        } else {
            buffer.append("en");
        }
        // The model is added only on release builds, whose codename is "REL".
        if ("REL".equals(Build.VERSION.CODENAME)) {
            String model = Build.MODEL;
            if (model.length() > 0) {
                buffer.append("; ");
                buffer.append(model);
            }
        }
        String id = Build.ID;
        if (id.length() > 0) {
            // The build ID is appended after this fixed tail.
            buffer.append(" Build/)AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/45.0.2454.95 Mobile Safari/537.36");
            buffer.append(id);
        }
        return buffer.toString();
    }

	/**
	 * Returns the whole file, read in 1024-char chunks, or null if it cannot be opened or read.
	 */
	public static String readStringFromFile(File f) {

		int read = 0;

		FileReader fr = null;

		try {

			fr = new FileReader(f);
		} catch (Exception e1) {
			return null;
		}

		try {

			StringBuffer fileText = new StringBuffer();

			char[] buffer = new char[1024];

			while ((read = fr.read(buffer)) != -1) {

				fileText.append(buffer, 0, read);
			}

			fr.close();

			return fileText.toString();

		} catch (Exception e) {

		}

		return null;
	}

	public static void writeStringToFile(File f, String s) {

		try {

			// Deleting and recreating replaces old content rather than appending. All failures are
			// ignored silently.
			if (f.exists()) {

				f.delete();
			}

			f.createNewFile();

			FileWriter fw = new FileWriter(f);
			fw.write(s);
			fw.close();

		} catch (Exception e) {

		}

	}
	
	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public static String getOperator(Context context) {
		// Caches the first non-empty result, so a later SIM change is not seen.
		if (!TextUtils.isEmpty(operator)) return operator;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if(telephonyManager != null) {
			// CDMA phones report the network operator, others the SIM operator. Either needs a
			// ready SIM, otherwise "" is returned.
			if ((telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
					&& (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)) {
				operator = telephonyManager.getNetworkOperator();
			} else  if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				operator = telephonyManager.getSimOperator();
			}
		}
		return operator;
	}
	
	public static int getNetWorkState(Context ctx){
        // Stays NS_UNKNOWN for a null context, no active network, or a type other than WIFI or
        // MOBILE.
        int netType = NetworkState.NS_UNKNOWN;
        if (ctx != null){
            ConnectivityManager connectionManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.isConnected()){
                String type = networkInfo.getTypeName();
                if (type.equalsIgnoreCase("WIFI")) {
                    netType = NetworkState.NS_WIFI;
                } else if(type.equalsIgnoreCase("MOBILE")){
                    netType = getMobileNetworkType(ctx);
                }
            }
        }
        return netType;
    }
	
	
	private static int getMobileNetworkType(Context context) { 
        // Unlisted mobile types, including ones from newer releases, and a type the app may not
        // read count as 2G.
        int netType = NetworkState.NS_2G; 
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
        int type = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        try {
            type = telephonyManager.getNetworkType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (type) {  
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                break; 
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                netType = NetworkState.NS_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_LTE: 
                netType = NetworkState.NS_4G;
                break; 
            default:
                break;
        } 
        return netType; 
    }

}

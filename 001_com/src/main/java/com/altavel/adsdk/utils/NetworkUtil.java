/*
 * Lazily created singleton that keeps the ConnectivityManager from the application context and
 * reports whether the active network, or Wi-Fi in particular, is connected. Each check returns
 * false whenever the manager or its NetworkInfo is null.
 */
package com.altavel.adsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	private ConnectivityManager connectivityManager;
	private Context mConext;
	private NetworkUtil(Context context){
		// Holding the application context keeps the singleton from retaining the caller's context.
		mConext = context.getApplicationContext();
		connectivityManager = (ConnectivityManager)
 mConext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	private static NetworkUtil instance;
	/**
	 * Only the context passed on the first call is used; later contexts are ignored.
	 */
	public static NetworkUtil getInstance(Context context){
		if (instance == null){
			instance = new NetworkUtil(context);
		}
		return instance;
	}
	public boolean isConnected(){
		boolean isConnected = false;
		NetworkInfo activeNetInfo;
		if(connectivityManager != null){
			activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null){
				isConnected = activeNetInfo.isConnected();
			}
		}
		return isConnected;
	}
	
	public boolean isWifiConnected(){
		boolean isWifiConnected = false;
		NetworkInfo wifiNetInfo;
		if(connectivityManager != null){
			wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// devices without Wi-Fi return no network info
			if (wifiNetInfo != null){
				isWifiConnected = wifiNetInfo.isConnected();
			}
		}
		return isWifiConnected;
	}
}

package com.altavel.adsdk;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.altavel.adsdk.utils.PreferencesHelper;

import org.json.JSONObject;

public class GeoInfo {
	/**
	 * Holds "lgd", "ltd" and an empty "addr". It is replaced whenever a new fix arrives.
	 */
	public static JSONObject loc;
	private static boolean isInited = false;
	
	
	@SuppressWarnings("deprecation")
	public static final boolean initGeoInfo(final Context context) {
		// Guards against registering more than one listener.
		if (!isInited) {
	        try {
	            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	            Criteria criteria = new Criteria();
	            String provider = locationManager.getBestProvider(criteria, true);
	            Location location                    = locationManager.getLastKnownLocation(provider);
	            if (location !=null){
	                 loc = new JSONObject();
	                 loc.put("lgd", location.getLongitude());
	                 loc.put("ltd", location.getLatitude());	
					 loc.put("addr", "");
					 PreferencesHelper.getInstance(context).saveLgd(String.valueOf(location.getLongitude()));
					 PreferencesHelper.getInstance(context).saveLtd(String.valueOf(location.getLatitude()));
	            } else {
					loc = new JSONObject();
					loc.put("lgd", PreferencesHelper.getInstance(context).getLgd());
					loc.put("ltd", PreferencesHelper.getInstance(context).getLtd());	
					loc.put("addr", "");
				}
	            LocationListener locationListener = new LocationListener() {
	                 
	                @Override
	                public void onStatusChanged(String provider, int status, Bundle extras) {}
	                @Override
	                public void onProviderEnabled(String provider) {}
	                @Override
	                public void onProviderDisabled(String provider) {}
	                @Override
	                public void onLocationChanged(Location location) {
	                    // Called when a new location is found by the GPS provider.
	                    try{
	                    	loc = new JSONObject();
	                    	loc.put("lgd", location.getLongitude());
		                    loc.put("ltd", location.getLatitude());
							loc.put("addr", "");
							PreferencesHelper.getInstance(context).saveLgd(String.valueOf(location.getLongitude()));
							PreferencesHelper.getInstance(context).saveLtd(String.valueOf(location.getLatitude()));
	                    }catch (Exception e) {

	                    }
	                }
	            };
	            // GPS updates at most every 15 minutes, with no minimum distance.
	            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Constants.FIFTEEN_MINUTES, 0, locationListener);
	        } catch(Throwable ex) {
	            
	        }
		}
		// Set even when the try failed, so a failed setup is never retried.
		isInited = true;
        return isInited;
    }
	

}

/*
 * Reads the device's last known location through a lazily created singleton. The constructor takes
 * the context from the SDK settings, gets the LocationManager and picks the best enabled provider
 * for coarse, low-power, no-altitude, no-bearing criteria. getLastLocation queries that provider
 * when a location permission is held, and stopUpdates unregisters the listener. The manager,
 * provider, listener and last location are static, so every caller shares them.
 */
package com.dorrarex.SDK;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

class LocationHelper {
	private static final String TAG = "Dorrarex";

	@Nullable
	private final Context context;
	private static LocationManager locationManager;
	/**
	 * Shared cache, set by the listener and by getLastLocation, and returned unchanged when no
	 * fresh value can be read.
	 */
	private static Location lastLocation;
	private static String providerName;

	static {
		// GPS is the default until the constructor stores getBestProvider's result, which can be
		// null; getLastLocation checks for that.
		providerName = LocationManager.GPS_PROVIDER;
	}

	private final static LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			lastLocation = location;
			Logger.debug(TAG, "onLocationChanged() called with: location = ["
					+ location + "]");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Logger.debug(TAG, "onStatusChanged() called with: s = [" + provider
					+ "], i = [" + status + "], bundle = [" + extras + "]");
		}

		@Override
		public void onProviderEnabled(String provider) {
			Logger.debug(TAG, "onProviderEnabled() called with: s = [" + provider
					+ "]");
		}

		@Override
		public void onProviderDisabled(String provider) {
			Logger.debug(TAG, "onProviderDisabled() called with: s = [" + provider
					+ "]");
		}
	};

	@NonNull
	public static LocationHelper getInstance() {
		// The holder class is initialized on the first call, so the constructor runs once, lazily,
		// under the JVM's class-initialization locking.
		return InstanceHolder.instance;
	}

	/**
	 * Private instantiation.
	 */
	private LocationHelper() {
		context = Dorrarex.sharedInstance().getSdkSettings().getContext();
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		// Initialize the location fields
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		providerName = locationManager.getBestProvider(criteria, true);
	}

	/**
	 * 停止更新
	 */
	public void stopUpdates() {
		// removeUpdates runs only when fine or coarse location permission is granted; otherwise
		// the call does nothing.
		if (FileUtils.hasPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION)
				|| FileUtils.hasPermission(context,
						Manifest.permission.ACCESS_COARSE_LOCATION))
			locationManager.removeUpdates(locationListener);
	}

	/**
	 * 获取设备当前位置
	 * 
	 * @return Last known location.
	 */
	public Location getLastLocation() {
		if (FileUtils.hasPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION)
				|| FileUtils.hasPermission(context,
						Manifest.permission.ACCESS_COARSE_LOCATION)) {
			// Without permission or an enabled provider, the previous lastLocation, possibly null,
			// is returned. getLastKnownLocation itself may return null and overwrite it.
			if (providerName != null
					&& locationManager.isProviderEnabled(providerName)) {
				lastLocation = locationManager
						.getLastKnownLocation(providerName);
			}
		}
		return lastLocation;
	}

	private static class InstanceHolder {
		private static final LocationHelper instance = new LocationHelper();
	}
}

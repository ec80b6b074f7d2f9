/*
 * Collects the distinct, non-empty IMEIs of SIM slots 0 and 1, using getImei from Android O on and
 * getDeviceId before that.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;

/** The device's IMEIs, of up to two SIM slots; empty where the device gives none. */
public class Imei {
	public ArrayList<String> getImei(Context context) {
		ArrayList<String> imeis = new ArrayList<String>();
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// If there is no telephony service, the loop does not run and the list stays empty.
		for (int slot = 0; tel != null && slot < 2; slot++) {
			String imei = null;
			// Any Throwable, such as a missing permission or a slot the device lacks, just leaves
			// that slot out.
			try {
				imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tel.getImei(slot) : tel.getDeviceId(slot);
			} catch (Throwable ignored) {
			}
			if (!TextUtils.isEmpty(imei) && !imeis.contains(imei)) {
				imeis.add(imei);
			}
		}
		return imeis;
	}
}

/*
 * Derives a device id by hashing ANDROID_ID, manufacturer and model together into a name-based
 * UUID.
 */
package com.valretix.interstitialaggregationad.utility;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备标识：由ANDROID_ID与机型导出，同一设备上不变，不返回null
 */
public class UDIDUtil {

    public static String getUdid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // nameUUIDFromBytes builds an MD5-based version 3 UUID, so equal input bytes always give
        // the same string.
        return UUID.nameUUIDFromBytes((androidId + Build.MANUFACTURER + Build.MODEL).getBytes()).toString();
    }
}

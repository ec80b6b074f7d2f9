/*
 * Keeps a registry of splash adapters keyed by network name. judgeThirdPartySplashPlatform fills
 * it, and createPlatform and getAdList read it. judgeThirdPartySplashPlatform must run first:
 * until it has registered at least one adapter, createPlatform logs a warning and returns null.
 */
package com.valretix.interstitialaggregationad.factory;

import android.text.TextUtils;
import android.util.Log;

import com.valretix.interstitialaggregationad.platform.AdviewSplash;
import com.valretix.interstitialaggregationad.platform.BasePlatform;
import com.valretix.interstitialaggregationad.platform.GDTSplash;

import java.util.HashMap;

/**
 * 创建splash工厂
 */
public class SplashFactory {

    private static final String TAG = "InterstitialAd_SplashFactory";
    /**
     * Holds at most the "GDT" and "Adview" entries. Each entry is added only after its SDK class
     * loads.
     */
    private static HashMap<String, BasePlatform> hashMap = new HashMap<String, BasePlatform>();
    private static String adlist = "";

    /**
     * Returns the same registered instance on every call for a key. Empty or unregistered names
     * give null.
     */
    public static BasePlatform createPlatform(String thirdPartyName) {
        BasePlatform basePlatform = null;
        if (hashMap.size() < 1) {
            Log.w(TAG, "thirdParty hashmap error!!!");
        } else if (TextUtils.isEmpty(thirdPartyName)) {
            Log.w(TAG, "thirdPartyName error!!!");
        } else if (hashMap.containsKey(thirdPartyName)) {
            basePlatform = hashMap.get(thirdPartyName);
        }
        return basePlatform;
    }

    public static String getAdList() {
        return adlist;
    }

    /**
     * Each successful probe appends "Name," and registers a new adapter. With both SDKs present,
     * adlist becomes "GDT,Adview,"; with only the second, it becomes "Adview,". A failed probe
     * skips both the put and the adlist update, and a repeat call replaces existing entries with
     * new instances.
     */
    public static void judgeThirdPartySplashPlatform() {
        StringBuilder sb = new StringBuilder("");
        try {
            Class<?> aClass = Class.forName("com.qq.e.ads.splash.SplashAD");
            if (aClass != null) {
                sb.append("GDT" + ",");
            }
            hashMap.put("GDT", new GDTSplash());
            adlist = sb.toString();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> aClass = Class.forName("com.jalnotra.adbid.AdSpreadBIDView");
            if (aClass != null) {
                sb.append("Adview" + ",");
            }
            hashMap.put("Adview", new AdviewSplash());
            adlist = sb.toString();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

}

/*
 * Singleton built lazily that holds, for each of four hard-coded package names, a table of product
 * keys to prices. It picks the table matching the host activity's package. getMapKeyStr then
 * returns the key whose price equals, or comes closest below, a given price. getInstace must be
 * the first call, because it stores the activity that initMap and getpackageName read.
 */
package com.lanlenex.lib;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class kmlMapHelp {
	/**
	 * Table for the running package; stays null when the package matches none, and lookups then
	 * return "".
	 */
	private Map<String, Float> curKeyList;

	private String realKeyString;

	private Activity mActivity;
	/**
	 * Outer key is a package name; the inner map goes from product key to price.
	 */
	Map<String, Map<String, Float>> mms = new HashMap<String, Map<String, Float>>();

	/**
	 * mActivity must be set before setCurKeyList, which reads the package name from it.
	 */
	private void initMap(Activity activity) {
		mActivity = activity;
		String packName = "com.kiloo.subwaysurf";
		Map<String, Float> tempRunKeyArrayList = new HashMap<String, Float>();

		tempRunKeyArrayList.put("com.killo.subwaysurfers.customizationGift02",
				2.0f);
		tempRunKeyArrayList.put("com.kiloo.subwaysurfers.coinstier45", 6.0f);
		tempRunKeyArrayList.put("com.kiloo.subwaysurfers.coinstier2", 8.0f);
		tempRunKeyArrayList.put("com.kiloo.subwaysurfers.coinstier3", 18.0f);
		tempRunKeyArrayList.put("com.kiloo.subwaysurfers.coinstier5", 30.0f);
		mms.put(packName, tempRunKeyArrayList);

		packName = "com.imangi.templerun2";
		Map<String, Float> tempRunKeyArrayList1 = new HashMap<String, Float>();

		tempRunKeyArrayList1.put("TempleRun2_4Diamonds_V2_1", 1f);
		tempRunKeyArrayList1.put("TempleRun2_SuperAward", 3f);
		tempRunKeyArrayList1.put("TempleRun2_24Diamonds_V2", 6f);
		tempRunKeyArrayList1.put("TempleRun2_48Diamonds_V2", 12f);
		tempRunKeyArrayList1.put("TempleRun2_120Diamonds_V2", 30f);

		mms.put(packName, tempRunKeyArrayList1);

		packName = "com.centurysoft.fruityrobo";
		Map<String, Float> tempRunKeyArrayList2 = new HashMap<String, Float>();

		tempRunKeyArrayList2.put("com.centurysoft.fruityrobo.chs.goldcoin20",
				2.0f);
		tempRunKeyArrayList2.put("com.centurysoft.fruityrobo.chs.goldcoin60",
				5.0f);
		tempRunKeyArrayList2.put("com.centurysoft.fruityrobo.chs.goldcoin150",
				10.0f);
		tempRunKeyArrayList2.put("com.centurysoft.fruityrobo.chs.goldcoin300",
				20.0f);
		tempRunKeyArrayList2.put("com.centurysoft.fruityrobo.chs.goldcoin500",
				30.0f);
		tempRunKeyArrayList2.put("com.centurysoft.fruityrobo.chs.vip1", 6.0f);
		tempRunKeyArrayList2.put("com.centurysoft.fruityrobo.chs.cheapgift",
				1.0f);
		tempRunKeyArrayList2.put("com.centurysoft.fruityrobo.chs.monthcard",
				25.0f);
		tempRunKeyArrayList2.put("com.centurysoft.fruityrobo.chs.buyoncegift",
				28.0f);
		tempRunKeyArrayList2.put("com.centurysoft.fruityrobo.chs.guodonggift",
				0.1f);

		mms.put(packName, tempRunKeyArrayList2);

		packName = "com.centurysoft.roboking";
		Map<String, Float> tempRunKeyArrayList3 = new HashMap<String, Float>();

		tempRunKeyArrayList3.put("goldcoin1", 2.0f);
		tempRunKeyArrayList3.put("goldcoin2", 6.0f);
		tempRunKeyArrayList3.put("goldcoin3", 12.0f);
		tempRunKeyArrayList3.put("goldcoin4", 20.0f);
		tempRunKeyArrayList3.put("goldcoin5", 30.0f);

		mms.put(packName, tempRunKeyArrayList3);
		setCurKeyList();
	}

	private static kmlMapHelp _instance;

	/**
	 * The activity is used only on the first call; later calls return the same instance with its
	 * original table choice.
	 */
	public static kmlMapHelp getInstace(Activity activity) {
		if (_instance == null) {
			_instance = new kmlMapHelp();
			_instance.initMap(activity);
		}

		return _instance;

	}

	/**
	 * Needs an exact match of the activity's package name.
	 */
	private void setCurKeyList() {
		String packageString = getpackageName();
		if (mms.keySet().contains(packageString)) {
			curKeyList = mms.get(packageString);
		} else {
			Log.i("error", "error pacakge name::" + packageString);
		}
	}

	private String getpackageName() {
		String packageNameString = mActivity.getPackageName();
		Log.i("pacakge", packageNameString);
		return packageNameString;
	}

	public String getMapKeyStr(String curStr, int price) {
		// Stored only for getRealKeyStr; the lookup itself depends on price alone.
		realKeyString = curStr;

		String rStr = "";
		if (curKeyList != null) {
			rStr = getMapStr(curStr, price);
		} else {
			Log.i("Error show", "current Key list is null, can't find !!");
		}

		return rStr;
	}

	public String getRealKeyStr() {
		return realKeyString;
	}

	// Picks the key whose price is equal to, or the closest below, the given price
	private String getMapStr(String curStr, int price) {
		String rString = "";
		// Each candidate's difference price minus key price is zero or negative, and the largest
		// wins. For example, with prices 2, 6, 12, 20 and 30 and a price of 15, the differences
		// are -13, -9 and -3, so the key priced 12 is returned. A price of 20 matches exactly and
		// stops the loop, while a price of 1 finds nothing and returns "".
		float space = Integer.MIN_VALUE;
		Iterator it = curKeyList.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			float mapInteger = curKeyList.get(key);
			if (mapInteger <= price) {
				float temps = mapInteger - price;
				if (temps == 0) {
					rString = key;
					break;
				}

				// A strict comparison keeps the first key seen among equal prices, so ties follow
				// HashMap iteration order.
				if (temps > space) {
					space = temps;
					rString = key;
				}
			}
		}
		return rString;
	}

}

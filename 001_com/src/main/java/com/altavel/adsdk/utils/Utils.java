package com.altavel.adsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

public class Utils {

	/** Shows the toast on the main thread, whichever thread calls (the JS bridge has its own). */
	public static void showToast(final Context context, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Joins the list with "@@", the separator the JS bridge uses; null gives "". */
	public static String list2String(ArrayList<String> list) {
		return list == null ? "" : TextUtils.join("@@", list);
	}

	public static boolean deviceCanHandleIntent(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}

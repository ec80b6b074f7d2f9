package com.altavel.adsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

public class AppUtils {
	private static long getApkFileSize(String path) {
		long size = 0;
		File file = new File(path);
		if (file.exists()) {
			size = file.length();
		}
		return size;
	}

	/**
	 * Returns the drawable rendered to PNG and Base64-encoded, or null for a null drawable. A
	 * drawable without an intrinsic size reports -1, which makes createBitmap throw.
	 */
	public synchronized static String drawableToByte(Drawable drawable) {

		String ret = null;
		if (drawable != null) {
			Bitmap bitmap = Bitmap.createBitmap(
					drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(),
					drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
							: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			// Starting capacity only, at 4 bytes per pixel: a 48x48 icon reserves 9216 bytes. The
			// stream grows if the PNG is larger. PNG is lossless, so the quality value 80 has no
			// effect.
			int size = bitmap.getWidth() * bitmap.getHeight() * 4;
			ByteArrayOutputStream out = new ByteArrayOutputStream(size);
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
			// Base64.DEFAULT puts line breaks in the output.
			ret = android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.DEFAULT);

		}
		return ret;
	}

	/**
	 * The returned map always has the keys rxb, txb, del, md5 and pkg. Any exception, including
	 * one from hashing the APK, yields del "1", zero byte counts and an empty md5.
	 */
	public static HashMap<String, String> getPackageInfo(Context context,
			String pkg) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			PackageInfo pkgInfo = context.getPackageManager()
					.getPackageInfo(pkg, 0);

			long received = TrafficStats
					.getUidRxBytes(pkgInfo.applicationInfo.uid);
			long sent = TrafficStats
					.getUidTxBytes(pkgInfo.applicationInfo.uid);
			map.put("rxb", String.valueOf(received));
			map.put("txb", String.valueOf(sent));
			map.put("del", String.valueOf(0));
			String path = pkgInfo.applicationInfo.publicSourceDir;
			String md5 = MD5FileUtil.getFileMD5String(path);
			map.put("md5", md5);
			map.put("pkg", pkg);
		} catch (Exception e) {
			map.put("del", String.valueOf(1));
			map.put("rxb", String.valueOf(0));
			map.put("txb", String.valueOf(0));
			map.put("md5", "");
			map.put("pkg", pkg);
		}
		return map;
	}

	public static boolean isPkgInstalled(Context context,
			String pkgName) {
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = context.getPackageManager().getPackageInfo(
					pkgName, PackageManager.GET_ACTIVITIES);

			if (pkgInfo != null) {
				return true;
			}
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		}
		return false;
	}

}

package com.altavel.adsdk;

import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class PicUtils {
	/** The image file of that name on the SDK's class path, or null if there is none. */
	public static Drawable getDrawableFromSrc(String fileName) {
		InputStream in = PicUtils.class.getClassLoader().getResourceAsStream(fileName);
		if (in == null) {
			return null;
		}
		try {
			return Drawable.createFromStream(in, fileName);
		} finally {
			try {
				in.close();
			} catch (Exception ignored) {
			}
		}
	}
}

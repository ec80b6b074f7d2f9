/*
 * Integer codes for ad formats. AdWebClient adds BANNER_IMAGE to Constants.ACTION_BASE to form its
 * click-tracking action.
 */
package com.altavel.adsdk;

public class Ad_Type {
	public static final int BANNER_IMAGE = 0;
	public static final int BANNER_WORD = 1;
	public static final int BANNER_IMAGE_WORD = 2;
	public static final int INTERSITIAL_IMAGE = 3;
	public static final int HTML_AD = 4;
	public static final int SPLASH_IMAGE = 5;
	public static final int NATIVE_AD = 6;
	public static final int RICH_MEDIA = 7;
}

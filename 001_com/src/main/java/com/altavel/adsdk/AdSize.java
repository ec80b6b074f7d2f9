/*
 * Maps banner, interstitial and splash size ids to pixel widths and heights, and picks a size id
 * from the screen width in DeviceInfo. AdView uses Size_NA to mean "choose a banner size
 * automatically" and then sizes its view from getAdWidth and getAdHeight.
 */
package com.altavel.adsdk;

/**
 *	支持的广告类型
 *
 */
public final class AdSize {

	/**
	 * 尺寸未识别
	 */
	static final int Size_NA = -1;

	/**
	 * 320x50
	 */
	public static final int Size_320X50 = 2;

	/**
	 * 480x75
	 */
	public static final int Size_480X75 = 3;

	/**
	 * 640x100
	 */
	public static final int Size_640X100 = 4;

	/**
	 * 728x90
	 */
	public static final int Size_728X90 = 5;

	/**
	 * 960x150
	 */
	public static final int Size_960X150 = 6;

	/**
	 * 300x300
	 */
	public static final int Size_300X300 = 7;

	/**
	 * 300x250
	 */
	public static final int Size_300X250 = 8;

	/**
	 * 600x600
	 */
	public static final int Size_600X600 = 9;

	/**
	 * 600x500
	 */
	public static final int Size_600X500 = 10;

	/**
	 * 960x640
	 */
	public static final int Size_960X640 = 11;

	/**
	 * 1024x768
	 */
	public static final int Size_1024X768 = 12;


	/**
	 * 根据广告尺寸id获取广告宽度
	 */
	public static final int getAdWidth(int id){
		// An id with no case, including Size_NA, returns width 0.
		int w = 0;
		switch (id) {
		case AdSize.Size_320X50:
			w = 320;
			break;
		case AdSize.Size_480X75:
			w = 480;
			break;
		case AdSize.Size_600X500:
			w = 600;
			break;
		case AdSize.Size_600X600:
			w = 600;
			break;
		case AdSize.Size_640X100:
			w = 640;
			break;
		case AdSize.Size_728X90:
			w = 728;
			break;
		case AdSize.Size_960X150:
			w=960;
			break;
		case AdSize.Size_300X300:
			w=300;
			break;
		case AdSize.Size_300X250:
			w=300;
			break;
		case AdSize.Size_960X640:
			w=960;
			break;
		case AdSize.Size_1024X768:
			w=1024;
			break;

		}
		return w;
	}

	/**
	 * 根据广告尺寸id获取广告高度
	 */
	public static final int getAdHeight(int id){
		// As with width, an unknown id or Size_NA returns height 0.
		int h = 0;
		switch (id) {
		case AdSize.Size_320X50:
			h = 50;
			break;
		case AdSize.Size_480X75:
			h = 75;
			break;
		case AdSize.Size_600X500:
			h = 500;
			break;
		case AdSize.Size_600X600:
			h = 600;
			break;
		case AdSize.Size_640X100:
			h = 100;
			break;
		case AdSize.Size_728X90:
			h = 90;
			break;
		case AdSize.Size_960X150:
			h = 150;
			break;
		case AdSize.Size_300X300:
			h=300;
			break;
		case AdSize.Size_300X250:
			h=250;
			break;
		case AdSize.Size_960X640:
			h=640;
			break;
		case AdSize.Size_1024X768:
			h=768;
			break;
		}
		return h;
	}

	/**
	 * 获取插页尺寸
	 */
	public static int getFixInterstitial(){
		// Any screen width of 600 or more gives 600X600, since current holds a small id and so the
		// second test holds whenever tmp is non-negative. For example, 540 gives 300X300 and 720
		// gives 600X600.
		int targetValue = DeviceInfo.screenWidth;
		int current = Size_300X300;
		
		int tmp = targetValue - 600;
		if (tmp >= 0) {
			if (targetValue - current > tmp) {
				current = Size_600X600;
			}
		}
		
		return current;
	}

	/**
	 * 获取开屏尺寸
	 */
	public static int getFixSplash() {
		// The result is 960X640 unless the width is at least 1024. For example, 1080 gives
		// 1024X768 and 800 still gives 960X640.
		int targetValue = DeviceInfo.screenWidth;
		int current = Size_960X640;
		int tmp = targetValue - 960;
		if (tmp >= 0) {
			if (targetValue - current > tmp) {
				current = Size_960X640;
			}
		}
		
		tmp = targetValue - 1024;
		if (tmp >= 0) {
			if (targetValue - current > tmp) {
				current = Size_1024X768;
			}
		}
		
		return current;
	}	

	/**
	 * 获取Banner广告尺寸
	 */
	public static int getFixAdBanner() {
		// Each step moves to the next size whose width fits the screen. For example, 1080 passes
		// every step to 960X150, and 700 stops at 640X100. Screens narrower than 480, including
		// ones under 320, keep 320X50.
		int targetValue = DeviceInfo.screenWidth;
		int current = Size_320X50;

		int tmp = targetValue - 480;
		if (tmp >= 0) {
			if (targetValue - current > tmp) {
				current = Size_480X75;
			}
		}


		tmp = targetValue - 640;
		if (tmp >= 0) {
			if (targetValue - current > tmp) {
				current = Size_640X100;
			}
		}

		tmp = targetValue - 728;
		if (tmp >= 0) {
			if (targetValue - current > tmp) {
				current = Size_728X90;
			}
		}

		tmp = targetValue - 960;
		if (tmp >= 0) {
			if (targetValue - current > tmp) {
				current = Size_960X150;
			}
		}

		return current;
	}


}

package com.jalnotra.obj;

/**
 * Display settings that come with an ad.
 */
public class AdConfigBean {

	private final int confirmType;// 1: ask before a click opens the ad

	public AdConfigBean(int confirmType) {
		this.confirmType = confirmType;
	}

	public int getConfirmType() {
		return confirmType;
	}
}

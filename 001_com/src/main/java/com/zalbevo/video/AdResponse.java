package com.zalbevo.video;

import java.util.List;

/**
 * Plain holder for an ad-list response: result code and message, cache count, request interval
 * and the ads. Nothing is checked or derived.
 */
final class AdResponse {
	private int code;
	private String message;
	private int cacheNum;
	private int requestInterval;
	private List<AdItem> ads;
	
	public final List<AdItem> getAds() {
		return this.ads;
	}
	  
	public final void setRequestInterval(int requestInterval) {
		this.requestInterval = requestInterval;
	}
	  
	public final void setMessage(String message) {
		this.message = message;
	}
	  
	public final void setAds(List<AdItem> ads) {
		this.ads = ads;
	}
	  
	public final int getRequestInterval() {
		return this.requestInterval;
	}
	  
	public final void setCacheNum(int cacheNum) {
		this.cacheNum = cacheNum;
	}
	  
	public final int getCacheNum() {
		return this.cacheNum;
	}
	  
	public final void setCode(int code) {
		this.code = code;
	}
	  
	public final int getCode() {
		return this.code;
	}
	  
	public final String getMessage() {
		return this.message;
	}
}

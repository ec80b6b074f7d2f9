package com.zalbevo.video;

import java.util.List;

/**
 * Plain holder for an ad-list response: result code and message, paging, and the ads. Nothing is
 * checked or derived.
 */
final class AdResponse {
	private int code;
	private String message;
	private int pageIndex;
	private int pageCount;
	private List<AdItem> ads;
	
	public final List<AdItem> getAds() {
		return this.ads;
	}
	  
	public final void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	  
	public final void setMessage(String message) {
		this.message = message;
	}
	  
	public final void setAds(List<AdItem> ads) {
		this.ads = ads;
	}
	  
	public final int getPageCount() {
		return this.pageCount;
	}
	  
	public final void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	  
	public final int getPageIndex() {
		return this.pageIndex;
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

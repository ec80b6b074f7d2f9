package com.zalbevo.video;

import java.util.List;

/**
 * Plain holder for a video ad list: the offers, the placement settings and the conf values
 * (index is max_cache_video_num, count refresh_campaigns_afterseconds, code canshow_timeinterval).
 */
final class VideoAdList {
	private List<AdData> offers;
	private List<PlacementConfig> ads;
	private int index;
	private int count;
	private int code;

	public final List<AdData> getOffers() {
		return this.offers;
	}

	public final void setOffers(List<AdData> offers) {
		this.offers = offers;
	}

	public final List<PlacementConfig> getAds() {
		return this.ads;
	}

	public final void setAds(List<PlacementConfig> ads) {
		this.ads = ads;
	}

	public final int getIndex() {
		return this.index;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final int getCount() {
		return this.count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final int getCode() {
		return this.code;
	}

	public final void setCode(int code) {
		this.code = code;
	}
}

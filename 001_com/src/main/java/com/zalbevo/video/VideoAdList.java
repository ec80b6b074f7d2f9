/*
 * Holds one parsed video ad list. A parser fills it with setters and callers read it back, as
 * ServiceBroadcastReceiver does with the offers.
 */
package com.zalbevo.video;

import java.util.List;

/**
 * Plain holder for a video ad list: the offers, the placement settings and the conf values.
 */
final class VideoAdList {
	/**
	 * Stays null when no setter runs, since there is no default; ServiceBroadcastReceiver checks
	 * for null as well as for size zero.
	 */
	private List<AdData> offers;
	private List<PlacementConfig> placements;
	private int maxCacheVideoNum;
	/**
	 * The int fields stay 0 until a setter runs, so a conf without them reads as zero.
	 */
	private int refreshAfterSeconds;
	private int canShowInterval;

	public final List<AdData> getOffers() {
		return this.offers;
	}

	public final void setOffers(List<AdData> offers) {
		this.offers = offers;
	}

	public final List<PlacementConfig> getPlacements() {
		return this.placements;
	}

	public final void setPlacements(List<PlacementConfig> placements) {
		this.placements = placements;
	}

	public final int getMaxCacheVideoNum() {
		return this.maxCacheVideoNum;
	}

	public final void setMaxCacheVideoNum(int maxCacheVideoNum) {
		this.maxCacheVideoNum = maxCacheVideoNum;
	}

	public final int getRefreshAfterSeconds() {
		return this.refreshAfterSeconds;
	}

	public final void setRefreshAfterSeconds(int refreshAfterSeconds) {
		this.refreshAfterSeconds = refreshAfterSeconds;
	}

	public final int getCanShowInterval() {
		return this.canShowInterval;
	}

	public final void setCanShowInterval(int canShowInterval) {
		this.canShowInterval = canShowInterval;
	}
}

/*
 * Holds one placement's settings from a video ad list, each filled by its own setter. The owner
 * list is fixed at construction.
 */
package com.zalbevo.video;

/**
 * Plain holder for one entry of a video ad list's placement_conf.
 */
final class PlacementConfig {
	/**
	 * The list this entry was parsed for, set once in the constructor.
	 */
	final VideoAdList owner;
	private boolean allowMute;
	/**
	 * Seconds before a skip is allowed, as the server sent them. No range check is made here, and
	 * it stays 0 until set.
	 */
	private int allowSkipSeconds;
	private String placeType;
	private boolean isDefault;
	private boolean enabled;
	private String placementId;

	PlacementConfig(VideoAdList owner) {
		this.owner = owner;
	}

	public final void setAllowMute(boolean allowMute) {
		this.allowMute = allowMute;
	}

	public final int getAllowSkipSeconds() {
		return this.allowSkipSeconds;
	}

	public final void setAllowSkipSeconds(int allowSkipSeconds) {
		this.allowSkipSeconds = allowSkipSeconds;
	}

	public final void setPlaceType(String placeType) {
		this.placeType = placeType;
	}

	public final void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final String getPlacementId() {
		return this.placementId;
	}

	public final void setPlacementId(String placementId) {
		this.placementId = placementId;
	}
}

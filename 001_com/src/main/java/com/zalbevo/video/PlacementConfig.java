package com.zalbevo.video;

/**
 * Plain holder for one placement setting of a video ad list: title is placement_id, position
 * allow_skip_seconds, label place_type, selected allow_mute, installed default, clicked enabled.
 */
final class PlacementConfig {
	final VideoAdList owner;
	private boolean selected;
	private int position;
	private String label;
	private boolean installed;
	private boolean clicked;
	private String title;

	PlacementConfig(VideoAdList owner) {
		this.owner = owner;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final int getPosition() {
		return this.position;
	}

	public final void setPosition(int position) {
		this.position = position;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public final void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}
}

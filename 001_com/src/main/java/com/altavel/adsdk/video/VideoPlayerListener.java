package com.altavel.adsdk.video;

public interface VideoPlayerListener {
	void onVideoComplete(Player player);

	void onVideoClick(Player player);

	void onVideoError(Player player);

	void onVideoPause(Player player);

	void onVideoPlay(Player player);

	void onVideoResume(Player player);

	/** Progress and duration in whole seconds, once for each second reached. */
	void onVideoProgress(Player player, int progress, int duration);

	void onVideoVolumeChanged(Player player, int volume);
}

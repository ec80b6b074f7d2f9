/*
 * Callbacks for a video ad's start, progress, completion, close and failure.
 */
package com.altavel.adsdk;

public interface VideoAdListener {
	void onVideoAdFailed(String reason);

	void onVideoAdComplete();

	void onVideoAdClose();

	void onVideoAdStart();

	void onVideoAdProgress(int progress, int duration);
}

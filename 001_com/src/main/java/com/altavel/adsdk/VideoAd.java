package com.altavel.adsdk;

/** The rewarded video ad's listener, set by the caller, as InterstitialAdActivity reads it. */
public class VideoAd {
	private static final VideoAd instance = new VideoAd();
	private VideoAdListener videoAdListener;

	public static VideoAd getInstance() {
		return instance;
	}

	public VideoAdListener getVideoAdListener() {
		return videoAdListener;
	}

	public void setVideoAdListener(VideoAdListener videoAdListener) {
		this.videoAdListener = videoAdListener;
	}
}

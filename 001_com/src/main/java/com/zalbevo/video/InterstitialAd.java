package com.zalbevo.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * An interstitial ad of one placement. load() fetches a track id and the ad list and caches each
 * ad's two images; onAdReady follows once one ad has both. show() puts the cached ads up in an
 * InterstitialDialog. Create it on the main thread: its handler runs the listener there.
 */
public class InterstitialAd {
	static boolean debug = false;

	Context context;
	String appId;
	String placementId;
	String trackId;
	Handler handler;
	InterstitialAdListener listener = new EmptyInterstitialAdListener(this);
	long loadedTime;

	/** Track-id refreshes since the last load; an expired id is fetched again at most twice. */
	private int reloadCount = 0;

	private InterstitialDialog dialog;

	public InterstitialAd(Context context, String appId, String placementId) {
		this.context = context;
		this.appId = appId;
		this.placementId = placementId;
		this.handler = new InterstitialAdHandler(this);
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Also starts DianViewService, which downloads the app of a clicked download ad.
	 */
	public void load() {
		this.reloadCount = 0;
		DianViewActivity.startVideoService(this.context);
		VideoRequests.runTask(new LoadTrackIdTask(this, true));
	}

	public boolean isReady() {
		return !cachedAds().isEmpty();
	}

	/**
	 * Shows the ads whose images are cached, counting the showing for the next can-show report.
	 */
	public void show(Activity activity, ScreenOrientationTpye orientation) {
		List<AdItem> ads = cachedAds();
		if (ads.isEmpty()) {
			this.listener.onAdFailed("No Ads.");
			return;
		}
		int count = Integer.valueOf(StorageUtils.getPreference(this.context, "interstitial_can_show_count", "0")).intValue();
		StorageUtils.setPreference(this.context, "interstitial_can_show_count", "" + (count + 1));
		if (this.dialog == null || !this.dialog.isShowing()) {
			this.dialog = new InterstitialDialog(activity, this);
		}
		this.dialog.showAds(ads, orientation, this.listener);
	}

	void requestAds() {
		VideoRequests.runTask(new RequestAdTask(this));
	}

	void reloadTrackId() {
		if (this.reloadCount < 2) {
			this.reloadCount++;
			VideoRequests.runTask(new LoadTrackIdTask(this, true));
		} else {
			this.listener.onAdFailed(VideoRequests.outOfDateMessage);
		}
	}

	/**
	 * Refreshes the stored list in the background once it is older than the server's interval.
	 */
	void onDialogDismissed() {
		long requestTime = Long.parseLong(StorageUtils.getPreference(this.context, this.placementId + "_interstitial_request_time", "0"));
		long interval = Long.parseLong(StorageUtils.getPreference(this.context, "interstitial_request_interval", "0"));
		if (System.currentTimeMillis() - requestTime > interval * 1000) {
			VideoRequests.requestInterstitialAdList(this.context, this.appId, this.placementId, this.trackId, new EmptyRequestCallback(this));
		}
	}

	/**
	 * The stored list's ads whose landscape and portrait images are both in the cache.
	 */
	private List<AdItem> cachedAds() {
		List<AdItem> cached = new ArrayList<AdItem>();
		AdResponse response = VideoResponseParser.parseCampaignList(StorageUtils.getPreference(this.context, this.placementId + "_interstitial_list", ""));
		String dir = StorageUtils.getDownloadDir(this.context, "video_download");
		if (response.getCode() == 1 && response.getAds() != null) {
			for (AdItem ad : response.getAds()) {
				if (StorageUtils.fileExists(dir + ad.landscapeImage) && StorageUtils.fileExists(dir + ad.portraitImage)) {
					cached.add(ad);
				}
			}
		}
		return cached;
	}
}

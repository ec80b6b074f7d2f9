/*
 * Obtains the track id that ad requests need. A stored id is reused; otherwise, any positive saved
 * can-show count is reported and reset first, then a new id is requested and stored. The result
 * goes to the ad's handler as message 1, or as message 2 with the error when the request fails and
 * notifyOnFailure is set. Holding the InterstitialAd class lock makes concurrent tasks run one at
 * a time, so a later task finds the id an earlier one stored.
 */
package com.zalbevo.video;

import android.text.TextUtils;

final class LoadTrackIdTask implements Runnable {
	final InterstitialAd ad;
	final boolean notifyOnFailure;

	LoadTrackIdTask(InterstitialAd ad, boolean notifyOnFailure) {
		this.ad = ad;
		this.notifyOnFailure = notifyOnFailure;
	}

	@Override
	public final void run() {
		synchronized (InterstitialAd.class) {
			this.ad.trackId = StorageUtils.getPreference(this.ad.context, "interstitial_track_id", "");
			if (TextUtils.isEmpty(this.ad.trackId)) {
				int canShowCount = Integer.valueOf(StorageUtils.getPreference(this.ad.context, "interstitial_can_show_count", "0")).intValue();
				if (canShowCount > 0) {
					VideoRequests.checkCanShow(this.ad.context, this.ad.appId, this.ad.trackId, canShowCount);
					// The count is reset only after checkCanShow returns.
					StorageUtils.setPreference(this.ad.context, "interstitial_can_show_count", "0");
				}

				TrackResult result = VideoRequests.requestInterstitialInit(this.ad.context, this.ad.appId);
				if (result.status == 1) {
					StorageUtils.setPreference(this.ad.context, "interstitial_track_id", result.trackId);
					this.ad.handler.sendMessage(this.ad.handler.obtainMessage(1, result.trackId));
				} else if (this.notifyOnFailure) {
					this.ad.handler.sendMessage(this.ad.handler.obtainMessage(2, result.errorMessage));
				}
			} else {
				this.ad.handler.sendMessage(this.ad.handler.obtainMessage(1, this.ad.trackId));
			}
		}
	}
}

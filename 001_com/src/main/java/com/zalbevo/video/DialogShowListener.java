/*
 * When the dialog appears, starts auto-advance, resets the per-showing impression record and
 * reports the first ad's impression trackers, since page 0 is shown without a page change; then
 * notifies the listener.
 */
package com.zalbevo.video;

import android.content.DialogInterface;

final class DialogShowListener implements DialogInterface.OnShowListener {
	final InterstitialDialog dialog;

	DialogShowListener(InterstitialDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		this.dialog.startAutoScroll();
		this.dialog.shownAds.clear();
		AdItem ad = this.dialog.ads.get(0);
		if ((ad != null) && (!this.dialog.shownAds.contains(ad))) {
			VideoRequests.reportTrackers(ad.impressionTrackUrls);
			this.dialog.shownAds.add(ad);
		}
		this.dialog.listener.onAdPresent();
	}
}

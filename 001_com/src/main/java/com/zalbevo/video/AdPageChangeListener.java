/*
 * Moves the indicator and restarts the auto-advance timer when the pager settles on a page, then
 * reports that ad's impression trackers at most once per showing, using the dialog's shownAds
 * list.
 */
package com.zalbevo.video;

import android.support.v4.view.ViewPager;

final class AdPageChangeListener implements ViewPager.OnPageChangeListener {
	final InterstitialDialog dialog;
	
	AdPageChangeListener(InterstitialDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onPageSelected(int position) {
	      this.dialog.indicator.setCurrentPage(position);
	      this.dialog.startAutoScroll();

	      // Pager positions run far past the ad count, so the modulo maps them back to an ad; e.g.
	      // position 7 with 3 ads gives index 1.
	      int currIndex = position % this.dialog.ads.size();
	      AdItem ad = this.dialog.ads.get(currIndex);
	      if ((ad != null) && (!this.dialog.shownAds.contains(ad))) {
	        VideoRequests.reportTrackers(ad.impressionTrackUrls);
	        this.dialog.shownAds.add(ad);
	      }
	}
	
	@Override
	public final void onPageScrolled(int state, float positionOffset, int positionOffsetPixels) {}
	
	@Override
	public final void onPageScrollStateChanged(int position) {}
}

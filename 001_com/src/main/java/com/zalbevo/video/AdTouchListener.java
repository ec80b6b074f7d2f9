/*
 * Handles touches on the ad pager: a press pauses auto-advance, and a release counts as a click on
 * the ad currently shown. The click opens the ad according to its adType, reports its click
 * trackers, restarts auto-advance and notifies the listener. Returning true for every event means
 * the pager's own onTouchEvent does not run for them.
 */
package com.zalbevo.video;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

final class AdTouchListener implements android.view.View.OnTouchListener {
	final InterstitialDialog dialog;
	
	AdTouchListener(InterstitialDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction())
	    {
	    case MotionEvent.ACTION_DOWN:
	      this.dialog.stopAutoScroll();
	      break;
	    case MotionEvent.ACTION_UP:
	      // This is the same modulo the adapter uses, mapping the pager's huge item index back to
	      // an ad.
	      int currIndex = this.dialog.viewPager.getCurrentItem() % this.dialog.ads.size();

	      AdItem ad = this.dialog.ads.get(currIndex);
	      
	      String adUrl = ad.adUrl;
	      // adType 0 broadcasts a download request with an action prefixed by the host package
	      // name; 1 opens the URL in the in-app browser activity; any other value goes to
	      // DeviceUtils.openUrl.
	      if (ad.adType == 0) {
	        Intent intent = new Intent(this.dialog.activity.getPackageName() + ".action.start.download.ad");
	        if (ad != null) {
	          intent.putExtra("ad_url", ad.adUrl);
	          intent.putExtra("ad_id", ad.adId);
	          intent.putExtra("campaign_id", ad.campaignId);
	          intent.putExtra("pack_name", ad.packName);
	          intent.putExtra("auto_open", "1");
	          intent.putExtra("auto_install", "1");
	          intent.putExtra("md5", ad.md5);
	          intent.putExtra("ad_name", ad.adName);
	          intent.putExtra("placement_id", this.dialog.interstitialAd.placementId);
	          intent.putExtra("app_id", this.dialog.interstitialAd.appId);
	          intent.putExtra("ad_type", 1);
	        }
	        this.dialog.activity.sendBroadcast(intent);
	      } else if (ad.adType == 1) {
	        Intent intent = new Intent(this.dialog.activity, DianViewAdBrowser.class);
	        intent.putExtra("url", adUrl);
	        this.dialog.activity.startActivity(intent);
	      } else {
	        DeviceUtils.openUrl(this.dialog.activity, adUrl);
	      }
	      if (ad != null) {
	        VideoRequests.reportTrackers(ad.clickTrackUrls);
	      }
	      this.dialog.startAutoScroll();
	      this.dialog.listener.onAdClick();
	    }

	    return true;
	}
}

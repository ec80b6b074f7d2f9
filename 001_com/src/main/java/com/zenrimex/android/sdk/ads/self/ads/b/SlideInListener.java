/*
 * Reacts to the end of the new banner's slide-in and does nothing once the banner has stopped
 * running.
 */
package com.zenrimex.android.sdk.ads.self.ads.b;

import android.view.animation.Animation;

import com.zenrimex.android.sdk.ads.self.entity.AdInfo;
import com.zenrimex.android.sdk.ads.self.util.ReportUtils;

/**
 * When the next banner has slid in: it counts as shown, and the round after it is scheduled.
 */
final class SlideInListener implements Animation.AnimationListener {

    private final BannerAD banner;

    SlideInListener(BannerAD banner) {
        this.banner = banner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!banner.running) {
            return;
        }
        AdInfo adInfo = (AdInfo) banner.currentView.getTag();
        // Type 8 ads get their size in dp through a JavaScript call instead of onBannerShow,
        // formatted as yumi_ad_backshow(width,height). A view without a tagged ad reports no show
        // at all.
        if (adInfo != null && adInfo.getAdType() == 8) {
            int widthDp = ReportUtils.px2dp(banner.activity, banner.currentView.getLayoutParams().width);
            int heightDp = ReportUtils.px2dp(banner.activity, banner.currentView.getLayoutParams().height);
            banner.invokeJSMethod(banner.currentView, String.format("yumi_ad_backshow(%s,%s)", widthDp, heightDp));
        } else if (adInfo != null) {
            banner.onBannerShow("");
        }
        // Only intervals from 1 to 998 schedule another round. A value of 0, a negative value, or
        // 999 and above schedules nothing from here.
        if (banner.refreshInterval > 0 && banner.refreshInterval < 999) {
            banner.scheduleNextRound(banner.refreshInterval);
        }
    }
}

package com.zenrimex.android.sdk.ads.self.ads.b;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.webkit.WebView;

/**
 * When the previous banner has slid out: it leaves the layout and is destroyed.
 */
final class SlideOutListener implements Animation.AnimationListener {

    private final BannerAD banner;

    SlideOutListener(BannerAD banner) {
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
        final WebView old = banner.shownView;
        if (old == null) {
            return;
        }
        banner.shownView = null;
        // removed after the animation pass that ended it
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (banner.innerLayout != null) {
                    banner.innerLayout.removeView(old);
                }
                old.destroy();
            }
        });
    }
}

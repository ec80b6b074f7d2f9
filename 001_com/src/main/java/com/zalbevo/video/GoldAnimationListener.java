package com.zalbevo.video;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the coin has grown, it hides and the trial banner slides in; if the activity is away, the
 * banner waits (trialPending) for onResume.
 */
final class GoldAnimationListener implements Animation.AnimationListener {
    final DianViewActivity activity;

    GoldAnimationListener(DianViewActivity activity) {
        this.activity = activity;
    }

    public final void onAnimationStart(Animation animation) {
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationEnd(Animation animation) {
        this.activity.goldView.clearAnimation();
        this.activity.goldView.setVisibility(View.GONE);
        if (this.activity.resumed && !this.activity.inBackground && !this.activity.trialShown) {
            this.activity.trialShown = true;
            this.activity.slideInRewardLayout();
        }
    }
}

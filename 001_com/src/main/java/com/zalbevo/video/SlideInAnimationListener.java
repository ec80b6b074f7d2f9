/*
 * Calls resetTrialPending on the activity when the slide-in ends. Start and repeat need no action.
 */
package com.zalbevo.video;

import android.view.animation.Animation;

/**
 * The trial banner is in place, so it no longer waits.
 */
final class SlideInAnimationListener implements Animation.AnimationListener {
    final DianViewActivity activity;

    SlideInAnimationListener(DianViewActivity activity) {
        this.activity = activity;
    }

    public final void onAnimationStart(Animation animation) {
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    /**
     * Animation callbacks run on the UI thread after the last frame, so the flag changes only once
     * the banner is fully in.
     */
    public final void onAnimationEnd(Animation animation) {
        DianViewActivity.resetTrialPending(this.activity);
    }
}

/*
 * On a close tap, stops auto-advance and, above API level 10, slides the content down while fading
 * it out over 500 ms, dismissing when the animation ends; lower levels dismiss at once.
 */
package com.zalbevo.video;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class DialogCloseClickListener implements android.view.View.OnClickListener {
	final InterstitialDialog dialog;
	
	DialogCloseClickListener(InterstitialDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		this.dialog.stopAutoScroll();
		if (Build.VERSION.SDK_INT > 10) {
			// The gap between the pager's bottom and the container's bottom, the same distance the
			// content rose by on entry.
			float translation = this.dialog.container.getBottom() - this.dialog.viewPager.getBottom();
			
			ValueAnimator animator = ValueAnimator.ofFloat(0.0F, translation);
			animator.setDuration(500L);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.addUpdateListener(new SlideOutUpdateListener(this.dialog, translation));
			animator.addListener(new DismissAnimatorListener(this.dialog));
			animator.start();
		} else {
			this.dialog.dismiss();
		}
	}
}

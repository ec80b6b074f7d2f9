/*
 * Dismisses the dialog when the close slide-out animation ends; a cancel is also followed by
 * onAnimationEnd, so the dialog closes either way.
 */
package com.zalbevo.video;

import android.animation.Animator;

final class DismissAnimatorListener implements Animator.AnimatorListener {
	final InterstitialDialog dialog;
	
	DismissAnimatorListener(InterstitialDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onAnimationStart(Animator aninmation) {}
	
	@Override
	public final void onAnimationRepeat(Animator animation) {}
	
	@Override
	public final void onAnimationEnd(Animator animation) {
		this.dialog.dismiss();
	}
	
	@Override
	public final void onAnimationCancel(Animator animation) {}
}

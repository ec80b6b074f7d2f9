/*
 * Same mapping as slide-in, but the animator runs from 0 to the distance when closing, so the
 * container moves down while its alpha falls from 1 to 0; halfway, alpha is 0.5.
 */
package com.zalbevo.video;

import android.animation.ValueAnimator;

final class SlideOutUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final InterstitialDialog dialog;
	final float slideDistance;

	SlideOutUpdateListener(InterstitialDialog dialog, float slideDistance) {
		this.dialog = dialog;
		this.slideDistance = slideDistance;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		float animatedValue = ((Float) animation.getAnimatedValue()).floatValue();
		float alpha = 1.0F - 1.0F * animatedValue / this.slideDistance;
		this.dialog.container.setAlpha(alpha);
		this.dialog.container.setTranslationY(animatedValue);
	}
}

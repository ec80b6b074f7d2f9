/*
 * Applies the slide-in value as the container's vertical offset and fades the container in step:
 * alpha is 1 - value / distance, so at the full distance it is 0 and at 0 it is 1; e.g. 300 of 400
 * gives 0.25.
 */
package com.zalbevo.video;

import android.animation.ValueAnimator;

final class SlideInUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final InterstitialDialog dialog;
	final float slideDistance;

	SlideInUpdateListener(InterstitialDialog dialog, float slideDistance) {
		this.dialog = dialog;
		this.slideDistance = slideDistance;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		float animatedValue = ((Float) animation.getAnimatedValue()).floatValue();
		float alpha = 1.0F - 1.0F * animatedValue / this.slideDistance;
		dialog.container.setAlpha(alpha);
		dialog.container.setTranslationY(animatedValue);
	}
}

/*
 * Moves the close button vertically to each animated value, so an animator running from
 * closeButtonSize down to 0 slides it into place.
 */
package com.zalbevo.video;

import android.animation.ValueAnimator;

final class CloseButtonSlideListener implements ValueAnimator.AnimatorUpdateListener {
	final InterstitialDialog dialog;

	CloseButtonSlideListener(InterstitialDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		float animatedValue = ((Float) animation.getAnimatedValue()).floatValue();

		this.dialog.closeButton.setTranslationY(animatedValue);
	}
}

/*
 * Trims the container by the top inset after the dialog's layout pass, then plays the entrance:
 * the content slides up from below while fading in, and the close button drops into place
 * afterwards. It unregisters itself at the end, so it runs once per registration. Any exception
 * skips the remaining animation setup, but the listener is still removed.
 */
package com.zalbevo.video;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final InterstitialDialog dialog;
	
	LayoutChangeListener(InterstitialDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onGlobalLayout() {
		 try {
		      Rect rect = new Rect();
		      this.dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		      // A positive top in the visible frame means the window's top is covered; the
		      // container is shortened by that much, e.g. height 1920 with top 63 gives 1857.
		      if (rect.top > 0) {
		        int adjustHeight = this.dialog.container.getLayoutParams().height - rect.top;
		        this.dialog.container.getLayoutParams().height = adjustHeight;
		        this.dialog.container.requestLayout();
		      }

		      if (Build.VERSION.SDK_INT > 10) {
		        // The content starts lowered by the gap below the pager and fully transparent,
		        // then animates back to offset 0.
		        float translation = this.dialog.container.getBottom() - this.dialog.viewPager.getBottom();
		        this.dialog.container.setAlpha(0.0F);
		        this.dialog.container.setTranslationY(translation);
		        // The button starts lowered by its own height until its animator runs.
		        this.dialog.closeButton.setTranslationY(this.dialog.closeButtonSize);
		        ValueAnimator animator = ValueAnimator.ofFloat(translation, 0.0F);
		        animator.setDuration(400L);
		        animator.setInterpolator(new AccelerateInterpolator());
		        animator.addUpdateListener(new SlideInUpdateListener(this.dialog, translation));
		        ValueAnimator cbAnimator = ValueAnimator.ofFloat(this.dialog.closeButtonSize, 0.0F);
		        cbAnimator.setDuration(500L);
		        // The button animator starts only after the 400 ms slide-in ends, waits a further
		        // 1 s, then slides for 500 ms.
		        cbAnimator.setStartDelay(1000L);
		        cbAnimator.addUpdateListener(new CloseButtonSlideListener(this.dialog));
		        AnimatorSet set = new AnimatorSet();
		        set.play(cbAnimator).after(animator);
		        set.start();
		      } else {
		        // API 10 and below lack property animation, so only the close button gets a view
		        // animation with the same 1 s delay and 500 ms slide; fill-after keeps it at its
		        // end position.
		        TranslateAnimation closeButtonAnimation = new TranslateAnimation(0.0F, 0.0F, this.dialog.closeButtonSize, 0.0F);
		        closeButtonAnimation.setFillAfter(true);
		        closeButtonAnimation.setDuration(500L);
		        closeButtonAnimation.setStartOffset(1000L);
		        this.dialog.closeButton.startAnimation(closeButtonAnimation);
		      }
		    } catch (Exception localException) {
		    }
		    // Removing the listener here stops later layout passes from replaying the entrance.
		    this.dialog.container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}

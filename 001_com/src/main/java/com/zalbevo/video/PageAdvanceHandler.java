/*
 * Each message moves the dialog's pager one page forward with a smooth scroll; the page-selected
 * listener then queues the next step.
 */
package com.zalbevo.video;

import android.os.Handler;
import android.os.Message;

final class PageAdvanceHandler extends Handler {
	final InterstitialDialog dialog;

	PageAdvanceHandler(InterstitialDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void handleMessage(Message msg) {
		this.dialog.viewPager.setCurrentItem(this.dialog.viewPager.getCurrentItem() + 1, true);
		super.handleMessage(msg);
	}
}

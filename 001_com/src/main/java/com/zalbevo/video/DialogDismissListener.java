/*
 * On dismissal, stops the page timer so no step fires after close, then tells the InterstitialAd
 * and then the app's listener.
 */
package com.zalbevo.video;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
	final InterstitialDialog dialog;

	DialogDismissListener(InterstitialDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		this.dialog.stopAutoScroll();
		this.dialog.interstitialAd.onDialogDismissed();
		this.dialog.listener.onAdDismissed();
	}
}

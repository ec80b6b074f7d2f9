package com.jalnotra.mraid.listener;

import android.webkit.WebResourceResponse;

import com.jalnotra.mraid.MraidView;

/**
 * What an MraidView reports about its page.
 */
public interface MraidViewListener {

	void mraidViewLoaded(MraidView view);

	void mraidViewExpand(MraidView view);

	/** The page navigates to this URL (a link or an mraid:// command). */
	void onShouldOverride(String url);

	/** The page loads this resource; a non-null answer is used instead of the network. */
	WebResourceResponse onShouldIntercept(String url);
}

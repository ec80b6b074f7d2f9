package com.jalnotra.interfaces;

import com.jalnotra.KyAdBaseView;

/**
 * What a banner view tells the app.
 */
public interface OnAdViewListener {

	void onAdRecieved(KyAdBaseView view);

	void onAdRecieveFailed(KyAdBaseView view, String error);

	void onAdDisplayed(KyAdBaseView view);

	void onAdClicked(KyAdBaseView view);

	void onAdClosedAd(KyAdBaseView view);
}

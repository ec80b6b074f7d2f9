/*
 * Stand-in for the Meizu interstitial listener, with the callbacks platform.Meizu implements.
 */
package com.meizu.advertise.api;

public interface ClosableAdListener {
    void onLoadFinished();

    void onNoAd(long code);

    void onError(String message);

    void onExposure();

    void onClick();

    void onClose();
}

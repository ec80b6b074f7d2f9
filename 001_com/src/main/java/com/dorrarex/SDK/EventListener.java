package com.dorrarex.SDK;

/**
 * Receives the SDK's ad callbacks. adId is the ad's cache key, "campaignID_creativeID".
 */
public interface EventListener {
    void onAdStart(String adId);

    void onAdEnd(String adId, boolean videoPlayFinished, boolean actioned);

    void onAdUnavailable(String reason);

    void onAdPlayableChanged(boolean playable);
}

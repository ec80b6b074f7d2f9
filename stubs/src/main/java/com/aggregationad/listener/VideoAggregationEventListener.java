/*
 * Stand-in for the reward-video aggregation SDK's event listener.
 */
package com.aggregationad.listener;

import android.app.Activity;

public interface VideoAggregationEventListener {
    void onVideoReady();

    void onRequestSuccess();

    void onPlayFailed();

    void onAdClose(Activity activity, String blockId, boolean isDonate);
}

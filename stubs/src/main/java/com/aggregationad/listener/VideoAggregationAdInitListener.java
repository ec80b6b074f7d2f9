/*
 * Stand-in for the reward-video aggregation SDK's init listener.
 */
package com.aggregationad.listener;

public interface VideoAggregationAdInitListener {
    void onInitFinished();

    void onInitFailed();
}

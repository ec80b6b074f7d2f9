/*
 * Stand-in for the reward-video aggregation SDK (its ad networks and player are not rebuilt). Init
 * finishes at once; init(activity, listener) "loads" a video for any block and reports it ready;
 * show plays it (nothing is drawn), closes it with the reward and loads the next one, or reports a
 * failed play when no video is ready. The lifecycle calls it gets are kept in `calls`.
 */
package com.aggregationad.videoAdControlDemo;

import android.app.Activity;

import com.aggregationad.listener.VideoAggregationAdInitListener;
import com.aggregationad.listener.VideoAggregationEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoAdControlSdk {

    /** Each lifecycle call by name, oldest first. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private static VideoAdControlSdk instance;

    private VideoAggregationEventListener listener;
    private boolean ready;

    public static VideoAdControlSdk getInstance(Activity activity, String appKey, VideoAggregationAdInitListener initListener) {
        if (instance == null) {
            instance = new VideoAdControlSdk();
        }
        initListener.onInitFinished();
        return instance;
    }

    public VideoAdControlSdk init(Activity activity, VideoAggregationEventListener eventListener) {
        listener = eventListener;
        ready = true;
        listener.onRequestSuccess();
        listener.onVideoReady();
        return this;
    }

    public boolean getCacheReady(Activity activity, String blockId) {
        return ready;
    }

    public void show(Activity activity, String blockId) {
        if (!ready) {
            listener.onPlayFailed();
            return;
        }
        listener.onAdClose(activity, blockId, true);
        listener.onVideoReady();
    }

    public void onDestroy() {
        calls.add("onDestroy");
        instance = null;
    }

    public static void onStart() {
        calls.add("onStart");
    }

    public static void onResume() {
        calls.add("onResume");
    }

    public static void onPause() {
        calls.add("onPause");
    }

    public static void onStop() {
        calls.add("onStop");
    }
}

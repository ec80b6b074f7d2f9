package com.dorrarex.SDK;

/**
 * Playback callbacks of a VideoFragment. Positions and the duration are in whole seconds.
 */
public interface VideoPlayerListener {
    void onPlaybackComplete();

    void onPlayStart(int duration);

    void onError(Error error);

    void onMuteChanged(boolean muted, int position);

    void onFinish();

    void onSkip(int position);
}

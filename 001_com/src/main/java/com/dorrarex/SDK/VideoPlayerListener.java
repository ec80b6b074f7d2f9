package com.dorrarex.SDK;

/**
 * Playback callbacks. onStateChanged also reports whether playback continues.
 */
public interface VideoPlayerListener {
    void onStart();

    void onProgress(int position);

    void onError(Error error);

    void onStateChanged(boolean isContinue, int position);

    void onFinish();

    void onBuffering(int percent);
}

package com.zalbevo.video;

/**
 * The video SDK's entry state: the listener told how a video showing ends.
 */
public final class DianViewVideo {

    public static ShowListener showListener;

    public interface ShowListener {

        void onVideoPlayClose();

        void onVideoPlayFail();

        void onVideoPlaySkip();
    }
}

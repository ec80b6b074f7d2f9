package com.zalbevo.video;

/**
 * Empty DianViewListener for retry purposes
 */
final class NoopRetryCallback implements DianViewListener {
    final VideoListCallback parent;

    NoopRetryCallback(VideoListCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onComplete(Object response) {
    }

    @Override
    public final void onVideoError(Object error) {
    }
}

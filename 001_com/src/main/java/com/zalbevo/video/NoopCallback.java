package com.zalbevo.video;

/**
 * Empty DianViewListener used as no-op callback
 */
final class NoopCallback implements DianViewListener {
    @Override
    public final void onComplete(Object response) {
    }

    @Override
    public final void onVideoError(Object error) {
    }
}

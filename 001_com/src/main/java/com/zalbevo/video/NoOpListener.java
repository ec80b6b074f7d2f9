/*
 * Both callbacks ignore their argument, so any result or error passed in is dropped.
 */
package com.zalbevo.video;

final class NoOpListener implements DianViewListener {
    NoOpListener() {
    }

    @Override
    public final void onComplete(Object result) {
    }

    @Override
    public final void onVideoError(Object error) {
    }
}

/*
 * Listener that discards both completion and error callbacks without reading their argument.
 */
package com.zalbevo.video;

final class EmptyListener implements DianViewListener {
    EmptyListener() {
    }

    @Override
    public final void onComplete(Object obj) {
    }

    @Override
    public final void onVideoError(Object obj) {
    }
}

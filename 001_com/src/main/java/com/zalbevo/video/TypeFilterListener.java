/*
 * Wraps another listener and forwards completions and errors to it only when the request URL
 * equals ApiConfig.videoFinishUrl; callbacks for any other URL are dropped, so the wrapped
 * listener never hears of them.
 */
package com.zalbevo.video;

final class TypeFilterListener implements DianViewListener {
    final String url;
    final DianViewListener listener;

    TypeFilterListener(String url, DianViewListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override // com.zalbevo.video.DianViewListener
    public final void onComplete(Object obj) {
        VideoCommon commRequest = (VideoCommon) obj;
        if (this.url.equals(ApiConfig.videoFinishUrl)) {
            this.listener.onComplete(commRequest);
        }
    }

    @Override // com.zalbevo.video.DianViewListener
    public final void onVideoError(Object obj) {
        VideoCommon apiError = (VideoCommon) obj;
        if (this.url.equals(ApiConfig.videoFinishUrl)) {
            this.listener.onVideoError(apiError);
        }
    }
}

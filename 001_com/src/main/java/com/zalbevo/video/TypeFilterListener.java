package com.zalbevo.video;

/**
 * Passes success and error to the wrapped listener only when the URL equals
 * ApiConfig.videoFinishUrl. Callbacks for every other URL are dropped.
 */
final class TypeFilterListener implements DianViewListener {
    final String val$_url;
    final DianViewListener val$listener;

    TypeFilterListener(String str, DianViewListener dianViewListener) {
        this.val$_url = str;
        this.val$listener = dianViewListener;
    }

    @Override // com.zalbevo.video.DianViewListener
    public final void onComplete(Object obj) {
        VideoCommon commRequest = (VideoCommon) obj;
        if (this.val$_url.equals(ApiConfig.videoFinishUrl)) {
            this.val$listener.onComplete(commRequest);
        }
    }

    @Override // com.zalbevo.video.DianViewListener
    public final void onVideoError(Object obj) {
        VideoCommon apiError = (VideoCommon) obj;
        if (this.val$_url.equals(ApiConfig.videoFinishUrl)) {
            this.val$listener.onVideoError(apiError);
        }
    }
}

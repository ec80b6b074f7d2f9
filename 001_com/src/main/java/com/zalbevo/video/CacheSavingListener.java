package com.zalbevo.video;

import android.content.Context;

/**
 * Only a successful ApiConfig.installUrl request broadcasts the raw response with
 * addPackageAction. Errors and other URLs are ignored.
 */
final class CacheSavingListener implements DianViewListener {
    final String val$_url;
    final Context val$context;

    CacheSavingListener(String str, Context context) {
        this.val$_url = str;
        this.val$context = context;
    }

    @Override // com.zalbevo.video.DianViewListener
    public final void onComplete(Object obj) {
        VideoCommon commRequest = (VideoCommon) obj;
        if (this.val$_url.equals(ApiConfig.installUrl)) {
            DeviceUtils.sendResultBroadcast(this.val$context, ApiConfig.addPackageAction, commRequest.getOrgResponse());
        }
    }

    @Override // com.zalbevo.video.DianViewListener
    public final void onVideoError(Object obj) {
    }
}

/*
 * Turns a completed request into a broadcast: when the request URL equals ApiConfig.installUrl,
 * the raw response body is sent with ApiConfig.addPackageAction, while completions for any other
 * URL and all errors are dropped.
 */
package com.zalbevo.video;

import android.content.Context;

final class InstallResultListener implements DianViewListener {
    final String url;
    final Context context;

    InstallResultListener(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    @Override // com.zalbevo.video.DianViewListener
    public final void onComplete(Object obj) {
        VideoCommon commRequest = (VideoCommon) obj;
        if (this.url.equals(ApiConfig.installUrl)) {
            DeviceUtils.sendResultBroadcast(this.context, ApiConfig.addPackageAction, commRequest.getOrgResponse());
        }
    }

    @Override // com.zalbevo.video.DianViewListener
    public final void onVideoError(Object obj) {
    }
}

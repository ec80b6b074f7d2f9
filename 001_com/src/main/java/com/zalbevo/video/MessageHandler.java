package com.zalbevo.video;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

/**
 * Sets the screen up once WorkerRunnable is done: the requested orientation, the controls (with
 * the gold coin when the ad has an app to download), the service for downloads, and the end page,
 * which loads hidden behind the video.
 */
final class MessageHandler extends Handler {
    final DianViewActivity activity;

    MessageHandler(DianViewActivity activity) {
        this.activity = activity;
    }

    public final void handleMessage(Message message) {
        this.activity.setRequestedOrientation(this.activity.screenOrientation);
        if (TextUtils.isEmpty(this.activity.adData.getDownloadUrl())) {
            DianViewActivity.arrangeControls(this.activity);
        } else {
            DianViewActivity.arrangeControlsWithGold(this.activity);
        }
        DianViewActivity.startVideoService(this.activity);
        // The end page comes from the ad's video_streaming field, which nothing else reads.
        this.activity.landingUrl = this.activity.adData.getEndPageUrl();
        if (!TextUtils.isEmpty(this.activity.landingUrl)) {
            this.activity.webView.loadUrl(this.activity.landingUrl);
        }
    }
}

package com.zalbevo.video;

import android.media.MediaPlayer;
import android.view.View;

/**
 * The video ended: reports the finish unless an error was reported, then shows the end page, or
 * the network-error screen when the page did not load.
 */
final class CompletionListener implements MediaPlayer.OnCompletionListener {
    final DianViewActivity activity;

    CompletionListener(DianViewActivity activity) {
        this.activity = activity;
    }

    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.activity.completed = true;
        if (!this.activity.reported) {
            DianViewActivity.markReported(this.activity);
            VideoRequests.reportVideoStart(this.activity, ApiConfig.videoFinishUrl, this.activity.appId, this.activity.adData.getCampaignId(),
                    this.activity.adData.getAdId(), "" + this.activity.fromCache, this.activity.placementId, "", new NoopCallback());
        }
        this.activity.videoLayout.setVisibility(View.GONE);
        this.activity.webView.setVisibility(this.activity.endPageLoaded ? View.VISIBLE : View.GONE);
        this.activity.errorLayout.setVisibility(this.activity.endPageLoaded ? View.GONE : View.VISIBLE);
        if (this.activity.endPageLoaded) {
            VideoRequests.reportTrackers(this.activity.adData.impressionTrackers);
        }
    }
}

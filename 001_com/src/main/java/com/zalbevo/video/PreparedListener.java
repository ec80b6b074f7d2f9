package com.zalbevo.video;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Starts the prepared video. The first time it also starts the one-second countdown (one tick per
 * second of allow_skip_seconds) and reports the start and the playback trackers.
 */
final class PreparedListener implements MediaPlayer.OnPreparedListener {
    final DianViewActivity activity;

    PreparedListener(DianViewActivity activity) {
        this.activity = activity;
    }

    public final void onPrepared(MediaPlayer mediaPlayer) {
        this.activity.progressBar.setVisibility(View.GONE);
        mediaPlayer.start();
        if (!this.activity.firstPlay) {
            return;
        }
        DianViewActivity.resetFirstPlay(this.activity);
        this.activity.skipButton.setText(this.activity.skipSeconds + " | " + "\u8df3\u8fc7");
        this.activity.skipButton.setVisibility(View.VISIBLE);
        if (this.activity.timer != null) {
            this.activity.timer.schedule(this.activity.countdownTask, 1000L, 1000L);
        }
        VideoRequests.reportVideoStart(this.activity, ApiConfig.videoStartUrl, this.activity.appId, this.activity.adData.getCampaignId(),
                this.activity.adData.getAdId(), "" + this.activity.fromCache, this.activity.placementId, "", new NoopCallback());
        VideoRequests.reportTrackers(this.activity.adData.playbackTrackers);
    }
}

/*
 * Confirms a skip. It marks the end page as shown, shows the end card or the error layout
 * depending on endPageLoaded, pauses the player at its current position, notifies the show
 * listener and queues the skip report.
 */
package com.zalbevo.video;

import android.content.DialogInterface;
import android.view.View;

final class SkipDialogListener implements DialogInterface.OnClickListener {
    final DianViewActivity activity;

    SkipDialogListener(DianViewActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        DianViewActivity.resetExitDialogShowing(this.activity);
        this.activity.endPageShown = true;
        // Impression trackers fire only on this path, when the end card itself is shown.
        if (!this.activity.endPageLoaded) {
            this.activity.videoLayout.setVisibility(View.GONE);
            this.activity.webView.setVisibility(View.GONE);
            this.activity.errorLayout.setVisibility(View.VISIBLE);
        } else {
            this.activity.videoLayout.setVisibility(View.GONE);
            this.activity.webView.setVisibility(View.VISIBLE);
            VideoRequests.reportTrackers(this.activity.adData.impressionTrackers);
            this.activity.errorLayout.setVisibility(View.GONE);
        }
        // playPosition is saved only while the player is playing, so a later screen-on or resume
        // seek returns to this point. Otherwise the earlier value stays.
        if (this.activity.mediaPlayer != null && this.activity.mediaPlayer.isPlaying()) {
            this.activity.playPosition = this.activity.mediaPlayer.getCurrentPosition();
            this.activity.mediaPlayer.pause();
        }
        if (DianViewVideo.showListener != null) {
            DianViewVideo.showListener.onVideoPlaySkip();
        }
        VideoRequests.runTask(new SkipReportTask(this));
    }
}

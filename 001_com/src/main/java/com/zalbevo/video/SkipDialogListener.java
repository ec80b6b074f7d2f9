package com.zalbevo.video;

import android.content.DialogInterface;
import android.view.View;

final class SkipDialogListener implements DialogInterface.OnClickListener {
    final DianViewActivity activity;

    SkipDialogListener(DianViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Skipping counts as earning the reward, which also blocks the screen-on resume. The end-card
     * web view is shown only if its page started loading. Otherwise the network-error layout is
     * shown.
     */
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        DianViewActivity.onDialogDismissed(this.activity);
        this.activity.rewardEarned = true;
        if (!this.activity.autoPlay) {
            this.activity.controlsLayout.setVisibility(View.GONE);
            this.activity.webView.setVisibility(View.GONE);
            this.activity.netErrorLayout.setVisibility(View.VISIBLE);
        } else {
            this.activity.controlsLayout.setVisibility(View.GONE);
            this.activity.webView.setVisibility(View.VISIBLE);
            AdReporter.reportTrackers(this.activity.adItem.clickUrls);
            this.activity.netErrorLayout.setVisibility(View.GONE);
        }
        if (this.activity.mediaPlayer != null && this.activity.mediaPlayer.isPlaying()) {
            // The position is saved before pausing so a later resume can seek back to it.
            this.activity.resumePosition = this.activity.mediaPlayer.getCurrentPosition();
            this.activity.mediaPlayer.pause();
        }
        if (DianViewVideo.showListener != null) {
            DianViewVideo.showListener.onVideoPlaySkip();
        }
        AdReporter.runTask(new SkipReportTask(this));
    }
}

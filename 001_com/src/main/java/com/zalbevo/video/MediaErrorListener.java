/*
 * Handles MediaPlayer errors for DianViewActivity. It records the report, queues an errorload
 * ad-list request, tells the show listener that playback failed, and shows the error dialog unless
 * one is already up.
 */
package com.zalbevo.video;

import android.media.MediaPlayer;
import android.view.View;

final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    final DianViewActivity activity;

    MediaErrorListener(DianViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Returning false makes MediaPlayer also invoke its completion listener. The error dialog is
     * shown once, guarded by errorDialogShowing.
     */
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        DianViewActivity.markReported(this.activity);
        VideoRequests.runTask(new ErrorReportTask(this));
        if (DianViewVideo.showListener != null) {
            DianViewVideo.showListener.onVideoPlayFail();
            // The skip, close and spinner views change only when a show listener is registered.
            // Without one they stay as they were.
            this.activity.skipButton.setVisibility(View.GONE);
            this.activity.closeButton.setVisibility(View.VISIBLE);
            this.activity.progressBar.setVisibility(View.GONE);
        }
        if (this.activity.stopped) {
            // When stopped is set, the player is reset to its idle state before the dialog
            // appears.
            this.activity.mediaPlayer.reset();
        }
        if (!this.activity.errorDialogShowing) {
          DianViewActivity.showErrorDialog(this.activity);
        }
        return false;
    }
}

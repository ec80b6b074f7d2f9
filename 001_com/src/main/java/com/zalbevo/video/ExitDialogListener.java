/*
 * Dialog button handler that tears the video down and leaves. It clears the error dialog flag,
 * stops and releases the player, cancels the timer and finishes the activity.
 */
package com.zalbevo.video;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
    final DianViewActivity activity;

    ExitDialogListener(DianViewActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        DianViewActivity.resetErrorDialogShowing(this.activity);
        if (this.activity.mediaPlayer != null) {
            if (this.activity.mediaPlayer.isPlaying()) {
                this.activity.mediaPlayer.stop();
            }
            // release is called whether or not the player was playing. The reference is cleared
            // afterwards so that later null checks skip it.
            this.activity.mediaPlayer.release();
            DianViewActivity.clearMediaPlayer(this.activity);
        }
        if (this.activity.timer != null) {
            this.activity.timer.cancel();
            DianViewActivity.clearTimer(this.activity);
        }
        dialog.dismiss();
        this.activity.finish();
    }
}

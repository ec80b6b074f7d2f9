/*
 * Handles the tick messages posted by ProgressTimerTask and updates the playback UI of
 * DianViewActivity: the skip countdown, the remaining-time text and the gold animation at the
 * two-second mark. Each tick reads position and duration straight from the player.
 */
package com.zalbevo.video;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ProgressHandler extends Handler {
    final DianViewActivity activity;

    ProgressHandler(DianViewActivity activity) {
        this.activity = activity;

    }

    /**
     * Each tick takes one second off skipSeconds while the countdown runs. When it reaches 0, a
     * "rewardVideo" placement hides both skip and close, and any other type makes skip clickable.
     */
    public final void handleMessage(Message message) {
        // The player can be cleared between posting and handling, e.g. by ExitDialogListener, so a
        // null player ends the tick.
        if (this.activity.mediaPlayer == null) {
            return;
        }
        int currentPosition = this.activity.mediaPlayer.getCurrentPosition();
        int duration = this.activity.mediaPlayer.getDuration();
        // A duration of 0 or less means the duration is not yet known, and the whole update is
        // skipped, countdown included.
        if (duration > 0) {
            if (this.activity.skipSeconds > 0) {
                if (this.activity.countdownRunning) {
                    this.activity.skipSeconds -= 1;
                }
                // skipSeconds is checked again after the decrement, so the tick that reaches 0
                // already shows the end state instead of a 0 count.
                if (this.activity.skipSeconds > 0)
                    this.activity.skipButton.setText(this.activity.skipSeconds + " | " + "\u8df3\u8fc7");
                else if (this.activity.placeType.equals("rewardVideo")) {
                    this.activity.skipButton.setVisibility(View.GONE);
                    this.activity.closeButton.setVisibility(View.GONE);
                } else {
                    this.activity.skipButton.setText("\u8df3\u8fc7");
                    this.activity.skipButton.setClickable(true);
                }
            } else if (this.activity.placeType.equals("rewardVideo")) {
                this.activity.skipButton.setVisibility(View.GONE);
                this.activity.closeButton.setVisibility(View.GONE);
            } else {
                this.activity.skipButton.setText("\u8df3\u8fc7");
                this.activity.skipButton.setClickable(true);
            }
            // Whole seconds left, taken from truncated seconds: e.g. a duration of 15800 ms and a
            // position of 3200 ms give 15 - 3 = 12.
            int remaining = duration / 1000 - currentPosition / 1000;
            if (remaining >= 0) {
                this.activity.countdownText.setText(String.valueOf(remaining));
            }
            // Integer division makes this true for any position from 2000 to 2999 ms, so every
            // tick within that second calls the animation.
            if (currentPosition / 1000 == 2) {
                DianViewActivity.showGoldAnimation(this.activity);
            }
        }
    }
}

package com.zalbevo.video;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {
    final DianViewActivity activity;

    ProgressTimerTask(DianViewActivity activity) {
        this.activity = activity;

    }

    /**
     * Runs on the timer thread and only posts to updateHandler, so the views are updated there.
     * isPlaying can throw once the player is released, hence the catch.
     */
    public final void run() {
        try {
            if (this.activity.mediaPlayer != null && this.activity.mediaPlayer.isPlaying()) {
                this.activity.updateHandler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
        }
    }
}

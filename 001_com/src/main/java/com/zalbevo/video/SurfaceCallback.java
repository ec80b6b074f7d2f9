package com.zalbevo.video;

import android.view.SurfaceHolder;

/**
 * Plays once the surface exists; when it goes away (the screen is left) the position is kept and
 * the video paused.
 */
final class SurfaceCallback implements SurfaceHolder.Callback {
    final DianViewActivity activity;

    SurfaceCallback(DianViewActivity activity) {
        this.activity = activity;
    }

    public final void surfaceCreated(SurfaceHolder holder) {
        if (this.activity.mediaPlayer != null) {
            this.activity.mediaPlayer.setDisplay(holder);
        }
        this.activity.startPlayback();
    }

    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public final void surfaceDestroyed(SurfaceHolder holder) {
        if (this.activity.mediaPlayer != null && this.activity.mediaPlayer.isPlaying()) {
            this.activity.playPosition = this.activity.mediaPlayer.getCurrentPosition();
            this.activity.mediaPlayer.pause();
            this.activity.paused = true;
        }
    }
}

package com.zalbevo.video;

import android.media.MediaPlayer;

/**
 * Every seek (resume, replay) ends with the video playing again.
 */
final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    final DianViewActivity activity;

    SeekCompleteListener(DianViewActivity activity) {
        this.activity = activity;
    }

    public final void onSeekComplete(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        DianViewActivity.resetPaused(this.activity);
    }
}

/*
 * Receives MediaPlayer buffering-percentage updates for DianViewActivity and does nothing with
 * them. The buffering UI is driven by MediaInfoListener instead.
 */
package com.zalbevo.video;

import android.media.MediaPlayer;

final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    final DianViewActivity activity;
    BufferingListener(DianViewActivity activity) {
        this.activity = activity;
    }
    public final void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
    }
}

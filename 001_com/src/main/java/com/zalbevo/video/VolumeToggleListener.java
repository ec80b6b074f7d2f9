/*
 * Mute button handler. Each click switches between silencing the player and restoring volumeRatio,
 * and swaps the audio button icon to match.
 */
package com.zalbevo.video;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.InputStream;

final class VolumeToggleListener implements View.OnClickListener {
    final DianViewActivity activity;

    VolumeToggleListener(DianViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Clicks are ignored unless the video is playing. muted tracks the mute state: false mutes,
     * and true restores volumeRatio on both channels.
     */
    public final void onClick(View view) {
        if ((this.activity.mediaPlayer == null) || (!this.activity.mediaPlayer.isPlaying()))
            return;
        if (!this.activity.muted) {
            // setVolume scales only this player's output. The device stream volume stays as it
            // was.
            this.activity.mediaPlayer.setVolume(0.0F, 0.0F);
            try {
                AssetManager assetManager = this.activity.getAssets();
                // A missing or undecodable icon is ignored and muted still flips, so the flag, not
                // the icon, records the state.
                InputStream stream = assetManager.open("dj_audio_off.png");
                this.activity.audioButton.setImageBitmap(BitmapFactory.decodeStream(stream));
                stream.close();
            } catch (Exception e) {
            }
            this.activity.muted = true;
        } else {
            // volumeRatio is applied to both channels, e.g. 0.5 plays at half of the player's full
            // level.
            this.activity.mediaPlayer.setVolume(this.activity.volumeRatio, this.activity.volumeRatio);
            try {
                AssetManager assetManager = this.activity.getAssets();
                InputStream stream = assetManager.open("dj_audio_on.png");
                this.activity.audioButton.setImageBitmap(BitmapFactory.decodeStream(stream));
                stream.close();
            } catch (Exception e) {
            }
            this.activity.muted = false;
        }
    }
}

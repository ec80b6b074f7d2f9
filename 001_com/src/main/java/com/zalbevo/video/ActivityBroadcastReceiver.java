/*
 * Reacts to system and app broadcasts for DianViewActivity by reading and changing its player,
 * view and flag fields directly. Screen-on rewinds a paused player to its saved position and hides
 * the web view. Volume changes resync the mute icon and the muted flag. Download-progress
 * broadcasts for the current ad update the tip text and pass status and progress on to the page
 * script. Screen-off is received but does nothing.
 */
package com.zalbevo.video;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.InputStream;

final class ActivityBroadcastReceiver extends BroadcastReceiver {
    final DianViewActivity activity;

    ActivityBroadcastReceiver(DianViewActivity activity) {
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent received) {
        KeyguardManager manager;
        String action = received.getAction();
        if (action.equals(Intent.ACTION_SCREEN_ON)) {
            manager = (KeyguardManager)this.activity.getSystemService(Context.KEYGUARD_SERVICE);
            // All five conditions must hold: the keyguard is not blocking input, the paused and
            // resumed flags are both set, no exit dialog is up and no end page is shown. Only then
            // is the saved playPosition restored.
            if ((!manager.inKeyguardRestrictedInputMode()) && (this.activity.paused) && (!this.activity.exitDialogShowing) && (this.activity.resumed) && (!this.activity.endPageShown)) {
                if (this.activity.mediaPlayer != null)
                    this.activity.mediaPlayer.seekTo(this.activity.playPosition);
                DianViewActivity.resetStopped(this.activity);
                this.activity.webView.setVisibility(View.GONE);
            }
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
        } else if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
            if (received.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                // A volume of 0 shows the mute icon and sets muted true, matching
                // VolumeToggleListener.
                this.activity.volume = this.activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // The icon and the flag change only while the video is playing. A volume change
                // while paused or stopped updates only volume.
                if (this.activity.mediaPlayer != null && this.activity.mediaPlayer.isPlaying())
                    if (this.activity.volume == 0.0F) {
                        try {
                            // If the asset fails to open or decode, the exception is swallowed and
                            // the old icon stays, but muted is still updated below.
                            InputStream stream = this.activity.getAssets().open("dj_audio_off.png");
                            this.activity.audioButton.setImageBitmap(BitmapFactory.decodeStream(stream));
                        } catch (Exception e) {
                        }
                        this.activity.muted = true;
                    } else {
                        try {
                            InputStream stream = this.activity.getAssets().open("dj_audio_on.png");
                            this.activity.audioButton.setImageBitmap(BitmapFactory.decodeStream(stream));
                        } catch (Exception e) {
                        }
                        this.activity.muted = false;
                    }
            }
        } else if (action.equals(this.activity.getPackageName() + ".action.download.ad.progress")) {
            String progress = received.getStringExtra("progress");
            String id = received.getStringExtra("ad_id");
            // tipText follows the visibility of videoLayout before the ad id is checked, so this
            // step runs even for broadcasts about other ads.
            if (this.activity.videoLayout.getVisibility() == View.VISIBLE) {
                this.activity.tipText.setVisibility(View.VISIBLE);
            } else {
                this.activity.tipText.setVisibility(View.GONE);
            }
            // status defaults to 0 when the extra is absent, so a broadcast without it is treated
            // as a download error below.
            int status = received.getIntExtra("status", 0);
            if (id.equals(activity.adData.getAdId())) {
                if (status == 0) {
                    this.activity.tipText.setVisibility(View.GONE);
                    Toast.makeText(this.activity, "下载错误", Toast.LENGTH_SHORT).show();
                } else {
                    String progressInfo = received.getStringExtra("progressinfo");
                    this.activity.tipText.setText(progressInfo);
                }
                // progress is cleaned before it is put into script. Empty or non-numeric text
                // becomes 0, and a valid number is trimmed, e.g. " 42.5 " parses and becomes
                // "42.5".
                if (TextUtils.isEmpty(progress)) {
                    progress = "0";
                } else {
                    try {
                        Double.parseDouble(progress);
                        progress = progress.trim();
                    } catch (NumberFormatException e) {
                        progress = "0";
                    }
                }
                // e.g. status 1 and progress 42.5 give javascript:getProgress(1,42.5).
                String url = "javascript:getProgress(" + status + "," + progress + ")";
                this.activity.webView.loadUrl(url);
            }
        }
    }
}

/*
 * Shows the buffering spinner and swaps skip for close while MediaPlayer reports buffering, then
 * undoes both when buffering ends.
 */
package com.zalbevo.video;

import android.media.MediaPlayer;
import android.view.View;

final class MediaInfoListener implements MediaPlayer.OnInfoListener {
   final DianViewActivity activity;

   MediaInfoListener(DianViewActivity activity) {
      this.activity = activity;
   }

   /**
    * While buffering, countdownRunning is false, which freezes the skip countdown in
    * ProgressHandler. The close button replaces skip until buffering ends.
    */
   public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
      // Any other info code leaves the views and the countdown untouched.
      switch(what) {
      case MediaPlayer.MEDIA_INFO_BUFFERING_START:
         this.activity.progressBar.setVisibility(View.VISIBLE);
         this.activity.skipButton.setVisibility(View.GONE);
         this.activity.closeButton.setVisibility(View.VISIBLE);
         this.activity.countdownRunning = false;
         break;
      case MediaPlayer.MEDIA_INFO_BUFFERING_END:
         this.activity.progressBar.setVisibility(View.GONE);
         this.activity.countdownRunning = true;
         this.activity.skipButton.setVisibility(View.VISIBLE);
         // The close button is hidden again at buffering end, even if something else showed it,
         // such as MediaErrorListener.
         this.activity.closeButton.setVisibility(View.GONE);
      }

      // Returns true for every code, including the ones ignored above.
      return true;
   }
}

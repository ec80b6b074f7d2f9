/*
 * Fits the video surface inside the screen, centred and keeping the video's aspect ratio, each
 * time MediaPlayer reports a new video size.
 */
package com.zalbevo.video;

import android.media.MediaPlayer;
import android.widget.RelativeLayout;

final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
   final DianViewActivity activity;

   VideoSizeListener(DianViewActivity activity) {
      this.activity = activity;
   }

   public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int videoWidth, int videoHeight) {
      // A zero width or height is ignored, which also keeps the divisions below from dividing by
      // zero.
      if(videoWidth != 0 && videoHeight != 0) {
         // Only the constrained side is overwritten.
         RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
         // Aspect ratios are compared by cross-multiplying. A video wider than the screen fills
         // the width and gets a smaller height, e.g. a 1080x1920 screen and a 1920x1080 video give
         // a height of 1080*1080/1920 = 607.
         if(this.activity.screenHeight * videoWidth > this.activity.screenWidth * videoHeight) {
            layoutParams.height = this.activity.screenWidth * videoHeight / videoWidth;
         } else if(activity.screenHeight * videoWidth < this.activity.screenWidth * videoHeight) {
            // A video taller than the screen fills the height and gets a narrower width.
            layoutParams.width = this.activity.screenHeight * videoWidth / videoHeight;
         } else {
            // Equal ratios set both sides to the screen size.
            layoutParams.height = this.activity.screenHeight;
            layoutParams.width = this.activity.screenWidth;
         }

         layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
         this.activity.surfaceView.setLayoutParams(layoutParams);
      }

   }
}

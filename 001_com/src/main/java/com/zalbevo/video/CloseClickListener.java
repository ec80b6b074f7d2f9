package com.zalbevo.video;

import android.view.View;

/**
 * While a video still plays the close button asks first; afterwards it closes at once.
 */
final class CloseClickListener implements View.OnClickListener {
    final DianViewActivity activity;

    CloseClickListener(DianViewActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        if (this.activity.mediaPlayer != null && !this.activity.completed) {
            DianViewActivity.showExitDialog(this.activity);
            return;
        }
        if (DianViewVideo.showListener != null) {
            DianViewVideo.showListener.onVideoPlayClose();
        }
        this.activity.finish();
    }
}

/*
 * Dialog button handler that dismisses the dialog, clears the exit-dialog flag and seeks the
 * player back to the saved playPosition without starting it.
 */
package com.zalbevo.video;

import android.content.DialogInterface;

final class ResumeDialogListener implements DialogInterface.OnClickListener {
    final DianViewActivity activity;

    ResumeDialogListener(DianViewActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        DianViewActivity.resetExitDialogShowing(this.activity);
        if (this.activity.mediaPlayer != null)
          this.activity.mediaPlayer.seekTo(this.activity.playPosition);
    }
}

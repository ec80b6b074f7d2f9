/*
 * A tap on the skip button does not skip directly; it asks the activity to show its exit dialog.
 */
package com.zalbevo.video;

import android.view.View;

final class SkipClickListener implements View.OnClickListener {
    final DianViewActivity activity;

    SkipClickListener(DianViewActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        DianViewActivity.showExitDialog(this.activity);
    }
}

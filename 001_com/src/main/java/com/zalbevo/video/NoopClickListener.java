/*
 * Does nothing when clicked. It holds the activity but never reads it.
 */
package com.zalbevo.video;

import android.view.View;

final class NoopClickListener implements View.OnClickListener {
    final DianViewActivity activity;

    NoopClickListener(DianViewActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
    }
}

package com.zalbevo.video;

import android.view.View;

final class DownloadClickListener implements View.OnClickListener {
    final DianViewActivity activity;

    DownloadClickListener(DianViewActivity activity) {
        this.activity = activity;
    }

    /**
     * The "" + concatenation turns a null download URL into the string "null".
     */
    public final void onClick(View view) {
        DianViewActivity.sendDownloadBroadcast(this.activity, "" + this.activity.adData.getDownloadUrl(), "video");
    }
}

package com.zalbevo.video;

import android.content.Context;

/**
 * Same request as LoadVideoTask, relayed through LoadVideoSecondaryListener to a separate
 * listener.
 */
final class LoadVideoSecondaryTask implements Runnable {

    final Context context;

    final String videoId;

    final DianViewListener listener;

    LoadVideoSecondaryTask(Context context, String videoId,
            DianViewListener listener) {
        this.context = context;
        this.videoId = videoId;
        this.listener = listener;
    }

    @Override
    public final void run() {
        VideoRequests.requestInit(context, videoId,
                new LoadVideoSecondaryListener(this));
    }

}

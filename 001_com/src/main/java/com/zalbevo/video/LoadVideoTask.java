package com.zalbevo.video;

import android.content.Context;

/**
 * Runnable that calls requestInit for one video id and passes the result to the given listener.
 */
final class LoadVideoTask implements Runnable {

    final Context context;

    final String videoId;

    final DianViewListener listener;

    LoadVideoTask(Context context, String videoId, DianViewListener listener) {
        this.context = context;
        this.videoId = videoId;
        this.listener = listener;
    }

    @Override
    public final void run() {
        VideoRequests.requestInit(context, videoId,
                new LoadVideoTaskListener(this));
    }

}

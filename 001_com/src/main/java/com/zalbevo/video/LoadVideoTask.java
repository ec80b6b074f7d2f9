package com.zalbevo.video;

import android.content.Context;

/**
 * Runnable that calls requestInit for one placement id and passes the result to the given listener.
 */
final class LoadVideoTask implements Runnable {

    final Context context;

    final String placementId;

    final DianViewListener listener;

    LoadVideoTask(Context context, String placementId, DianViewListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    @Override
    public final void run() {
        VideoRequests.requestInit(context, placementId,
                new LoadVideoTaskListener(this));
    }

}

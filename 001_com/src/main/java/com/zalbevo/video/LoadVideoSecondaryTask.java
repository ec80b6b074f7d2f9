/*
 * Runnable that, when executed, issues requestInit for its stored placement id and routes the
 * outcome through a LoadVideoSecondaryListener back to the listener given here.
 */
package com.zalbevo.video;

import android.content.Context;

final class LoadVideoSecondaryTask implements Runnable {

    final Context context;

    final String placementId;

    final DianViewListener listener;

    LoadVideoSecondaryTask(Context context, String placementId,
            DianViewListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    @Override
    public final void run() {
        VideoRequests.requestInit(context, placementId,
                new LoadVideoSecondaryListener(this));
    }

}

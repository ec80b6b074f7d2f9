/*
 * Runnable queued by MediaErrorListener. It requests a fresh ad list tagged errorload, using the
 * failing activity and its appId.
 */
package com.zalbevo.video;

final class ErrorReportTask implements Runnable {
    final MediaErrorListener parent;

    ErrorReportTask(MediaErrorListener owner) {
        this.parent = owner;
    }

    public final void run() {
        VideoRequests.requestAdList(this.parent.activity, this.parent.activity.appId, "errorload");
    }
}

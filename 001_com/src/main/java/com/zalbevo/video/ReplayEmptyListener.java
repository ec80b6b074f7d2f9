/*
 * Callback for the replay start report that ignores both the success and the error result.
 */
package com.zalbevo.video;

final class ReplayEmptyListener implements DianViewListener {
    final ReplayReportTask parent;

    ReplayEmptyListener(ReplayReportTask owner) {
        this.parent = owner;
    }

    public final void onComplete(Object object) {
    }

    public final void onVideoError(Object object) {
    }
}

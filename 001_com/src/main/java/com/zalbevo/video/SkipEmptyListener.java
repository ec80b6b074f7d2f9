/*
 * Callback for the skip report that throws away both the completion and the error result.
 */
package com.zalbevo.video;

final class SkipEmptyListener implements DianViewListener {
    final SkipReportTask parent;

    SkipEmptyListener(SkipReportTask owner) {
        this.parent = owner;
    }

    public final void onComplete(Object object) {
    }

    public final void onVideoError(Object object) {
    }
}

/*
 * Relays requestInit results for a LoadVideoSecondaryTask to that task's listener, casting each
 * result to VideoCommon first, so a result of another type throws ClassCastException.
 */
package com.zalbevo.video;

final class LoadVideoSecondaryListener implements DianViewListener {

    final LoadVideoSecondaryTask task;

    LoadVideoSecondaryListener(LoadVideoSecondaryTask task) {
        this.task = task;
    }

    @Override
    public final void onComplete(Object result) {
        VideoCommon res = (VideoCommon) result;
        task.listener.onComplete(res);
    }

    @Override
    public final void onVideoError(Object result) {
        VideoCommon res = (VideoCommon) result;
        task.listener.onVideoError(res);
    }

}

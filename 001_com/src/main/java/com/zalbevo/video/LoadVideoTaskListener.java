/*
 * Relays requestInit results for a LoadVideoTask to the listener that task holds, casting each
 * result to VideoCommon, which throws ClassCastException for any other type.
 */
package com.zalbevo.video;

final class LoadVideoTaskListener implements DianViewListener {

    final LoadVideoTask task;

    LoadVideoTaskListener(LoadVideoTask task) {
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

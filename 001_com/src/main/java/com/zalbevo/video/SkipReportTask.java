package com.zalbevo.video;

final class SkipReportTask implements Runnable {
    final SkipDialogListener parent;

    SkipReportTask(SkipDialogListener owner) {
        this.parent = owner;
    }

    /**
     * Seconds left in skipSeconds mean the countdown had not finished, so the reload is tagged
     * "cancelload" instead of "videoskip".
     */
    public final void run() {
        VideoRequests.reportVideoStart(this.parent.activity, ApiConfig.videoSkipUrl, this.parent.activity.appId, this.parent.activity.adData.getCampaignId(), this.parent.activity.adData.getAdId(), ""+this.parent.activity.fromCache, this.parent.activity.placementId, "", new SkipEmptyListener(this));
        if (this.parent.activity.skipSeconds > 0) {
            VideoRequests.requestAdList(this.parent.activity, this.parent.activity.appId, "cancelload");
        } else {
            VideoRequests.requestAdList(this.parent.activity, this.parent.activity.appId, "videoskip");
        }
    }
}

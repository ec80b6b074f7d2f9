package com.zalbevo.video;

final class SkipReportTask implements Runnable {
    final SkipDialogListener parent;

    SkipReportTask(SkipDialogListener owner) {
        this.parent = owner;
    }

    /**
     * A positive coin count means the countdown had not finished, so the reload is tagged
     * "cancelload" instead of "videoskip".
     */
    public final void run() {
        AdReporter.reportVideoStart(this.parent.activity, ApiConfig.videoSkipUrl, this.parent.activity.appId, this.parent.activity.adItem.getAdId(), this.parent.activity.adItem.getClickUrl(), ""+this.parent.activity.sourceType, this.parent.activity.placementId, "", new SkipEmptyListener(this));
        if (this.parent.activity.rewardCoins > 0) {
            AdReporter.requestAdList(this.parent.activity, this.parent.activity.appId, "cancelload");
        } else {
            AdReporter.requestAdList(this.parent.activity, this.parent.activity.appId, "videoskip");
        }
    }
}

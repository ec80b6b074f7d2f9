package com.zalbevo.video;

/**
 * Reports a video start tagged "replay" for the current ad.
 */
final class ReplayReportTask implements Runnable {
    final ActivityWebViewClient parent;

    ReplayReportTask(ActivityWebViewClient owner) {
         this.parent = owner;
    }

     public final void run() {
          AdReporter.reportVideoStart(this.parent.activity, ApiConfig.videoStartUrl, this.parent.activity.appId, this.parent.activity.adItem.getAdId(), this.parent.activity.adItem.getClickUrl(), this.parent.activity.sourceType+"", this.parent.activity.placementId, "replay", new ReplayEmptyListener(this));
     }
}

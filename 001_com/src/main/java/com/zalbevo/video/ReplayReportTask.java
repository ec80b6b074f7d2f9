/*
 * Reports a video start tagged replay for the activity behind its ActivityWebViewClient, passing
 * the campaign and ad ids, the fromCache flag as text and the placementId. The response is
 * discarded.
 */
package com.zalbevo.video;

final class ReplayReportTask implements Runnable {
    final ActivityWebViewClient parent;

    ReplayReportTask(ActivityWebViewClient owner) {
         this.parent = owner;
    }

     public final void run() {
          VideoRequests.reportVideoStart(this.parent.activity, ApiConfig.videoStartUrl, this.parent.activity.appId, this.parent.activity.adData.getCampaignId(), this.parent.activity.adData.getAdId(), this.parent.activity.fromCache+"", this.parent.activity.placementId, "replay", new ReplayEmptyListener(this));
     }
}

/*
 * Turns the ad-list result into handler messages: success stamps loadedTime and sends 4; the
 * out-of-date error clears the stored track id and sends 5 to fetch a new one; any other error is
 * sent as 3.
 */
package com.zalbevo.video;

final class RequestAdCallback implements LoadCallback {
	final RequestAdTask task;

	RequestAdCallback(RequestAdTask task) {
		this.task = task;
	}

	@Override
	public final void onSuccess() {
		this.task.ad.loadedTime = System.currentTimeMillis();
		this.task.ad.handler.sendEmptyMessage(4);
	}

	@Override
	public final void onFailure(String errorReason) {
		if (VideoRequests.outOfDateMessage.equals(errorReason)) {
			StorageUtils.setPreference(this.task.ad.context, "interstitial_track_id", "");
			this.task.ad.handler.sendEmptyMessage(5);
		} else {
			this.task.ad.handler.sendMessage(this.task.ad.handler.obtainMessage(3, errorReason));
		}
	}
}

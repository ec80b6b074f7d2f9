package com.zalbevo.video;

import android.content.Context;
import android.content.Intent;

final class VideoListCallback implements DianViewListener {
    final Context context;
    final String placementId;

    VideoListCallback(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public final void onComplete(Object response) {
        VideoCommon common = (VideoCommon) response;
        int code = common.getCode();
        VideoAdList adResponse = VideoResponseParser.parseVideoList(common.getOrgResponse());
        if (code == 410 && VideoRequests.retryCount < 2) {
            VideoRequests.retryCount++;
            VideoRequests.requestInit(context, placementId, new NoopRetryCallback(this));
        }
        if (code != 410) {
            VideoRequests.resetRetryCount();
        }
        // An error answer keeps the list and settings stored from the last good one.
        if (code >= 400) {
            return;
        }

        StorageUtils.setPreference(context, "videolist", common.getOrgResponse());
        StorageUtils.setPreference(context, "max_cache_video_num", "" + adResponse.getMaxCacheVideoNum());
        StorageUtils.setPreference(context, "refresh_campaigns_afterseconds", "" + adResponse.getRefreshAfterSeconds());
        StorageUtils.setPreference(context, "last_request_time", "" + System.currentTimeMillis());
        StorageUtils.setPreference(context, "canshow_timeinterval", "" + adResponse.getCanShowInterval());

        // Broadcast cache.video action
        Intent intentCache = new Intent(context.getPackageName() + ".action.cache.video");
        context.sendBroadcast(intentCache);

        // Cache the offers' icons
        if (adResponse.getOffers() != null && adResponse.getOffers().size() > 0) {
            Thread t = new Thread(new IconCacheTask(this, adResponse));
            t.start();
        }
    }

    @Override
    public final void onVideoError(Object error) {
    }
}

package com.zalbevo.video;

import android.content.Context;

import org.json.JSONObject;

/**
 * Callback of the init request
 */
final class InitCallback implements DianViewListener {
    final Context context;
    final String installList;
    final String placement;
    final DianViewListener callback;

    InitCallback(Context context, String installList, String placement, DianViewListener callback) {
        this.context = context;
        this.installList = installList;
        this.placement = placement;
        this.callback = callback;
    }

    @Override
    public final void onComplete(Object response) {
        VideoCommon common = (VideoCommon) response;
        if (common.getCode() < 400) {
            DeviceUtils.saveInstallList(context, installList);
            try {
                JSONObject json = new JSONObject(common.getOrgResponse());
                String trackId = json.getString("track_id");
                StorageUtils.setPreference(context, "trace_id", trackId);
                VideoRequests.requestAdList(context, placement, "init");
            } catch (Exception e) {
            }
        }
        callback.onComplete(common);
    }

    @Override
    public final void onVideoError(Object error) {
        VideoCommon common = (VideoCommon) error;
        callback.onVideoError(common);
    }
}

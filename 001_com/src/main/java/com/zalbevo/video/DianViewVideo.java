package com.zalbevo.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The video SDK's entry: init (app id, the background service, the placement's ad list), show (the
 * player on the first listed offer), and the listener told how a video showing ends.
 */
public final class DianViewVideo {

    public static ShowListener showListener;

    public interface ShowListener {

        void onVideoPlayClose();

        void onVideoPlayFail();

        void onVideoPlaySkip();
    }

    /** Stores the app id, starts the service, and loads the placement's ad list; the listener hears the init's result. */
    public static void init(Context context, String appId, String placementId, DianViewListener listener) {
        StorageUtils.setPreference(context, "app_id", appId);
        DianViewActivity.startVideoService(context);
        VideoTaskRunner.getInstance().execute(new LoadVideoTask(context, placementId, listener));
    }

    /** Opens the player on the first offer of the stored list; placeType is "video" or "rewardVideo". */
    public static void show(Activity activity, String placementId, String placeType) {
        VideoAdList feed = VideoResponseParser.parseVideoList(StorageUtils.getPreference(activity, "videolist", ""));
        if (feed.getOffers() == null || feed.getOffers().isEmpty()) {
            if (showListener != null) {
                showListener.onVideoPlayFail();
            }
            return;
        }
        activity.startActivity(new Intent(activity, DianViewActivity.class).putExtra("ad_id", feed.getOffers().get(0).getAdId())
                .putExtra("place_type", placeType).putExtra("placement_id", placementId));
    }
}

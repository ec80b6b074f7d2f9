/*
 * Handles the service's broadcasts by action. A cache request starts a background thread over the
 * stored video list's offers, and a download request goes to the service. An added package the
 * service was waiting for is reported and may be opened.
 */
package com.zalbevo.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ServiceBroadcastReceiver extends BroadcastReceiver {
    final DianViewService service;

    ServiceBroadcastReceiver(DianViewService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(this.service.getPackageName() + ".action.cache.video")) {
            // A list without offers (such as a 410 answer, which is stored too) has nothing to cache.
            VideoAdList feed = VideoResponseParser.parseVideoList(StorageUtils.getPreference(this.service, "videolist", ""));
            if (feed.getOffers() != null && feed.getOffers().size() > 0) {
                // Caching gets its own thread because onReceive runs on the main thread.
                new Thread(new CacheVideosTask(this.service, feed)).start();
            }
        } else if (action.equals(this.service.getPackageName() + ".action.start.download.ad")) {
            this.service.downloadApk(intent);
        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED) && intent.getData() != null) {
            // An installed ad package is reported once, then opened when the ad asks for it.
            Intent ad = this.service.pendingInstalls.remove(intent.getData().getSchemeSpecificPart());
            if (ad != null) {
                this.service.reportAdEvent(ad, false);
                Intent launch = this.service.getPackageManager().getLaunchIntentForPackage(ad.getStringExtra("pack_name"));
                // Both conditions must hold: the ad asks with "1", and the package has a launch
                // intent. FLAG_ACTIVITY_NEW_TASK is needed because a service has no task of its
                // own to start into.
                if ("1".equals(ad.getStringExtra("auto_open")) && launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.service.startActivity(launch);
                }
            }
        }
    }
}

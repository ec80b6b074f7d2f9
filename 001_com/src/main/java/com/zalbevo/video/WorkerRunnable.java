package com.zalbevo.video;

/**
 * Runs once off the main thread as the activity starts: fetches the ad's icon for the trial
 * banner when it is not cached yet, then asks MessageHandler to set the screen up.
 */
final class WorkerRunnable implements Runnable {
    final DianViewActivity activity;

    WorkerRunnable(DianViewActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        String iconUrl = this.activity.adData.getIconUrl();
        if (iconUrl != null) {
            CacheFileDownloader.downloadIfAbsent(iconUrl, StorageUtils.getDownloadDir(this.activity, "video_apk_download"),
                    iconUrl.substring(iconUrl.lastIndexOf("/") + 1));
        }
        this.activity.messageHandler.sendEmptyMessage(0);
    }
}

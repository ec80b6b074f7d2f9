package com.dorrarex.SDK;

/**
 * Called once per Downloader.download, after all parts of the ad have finished or one has failed.
 */
interface DownloadCallback {
    void onResult(String cacheKey, DownloadType type, boolean success);
}

/*
 * Walks the offer list and downloads each flagged video that is not yet cached, one after another,
 * because MultiThreadDownloader.download blocks this thread until that file finishes or fails.
 * Before each new download it prunes the cache directory when it holds more than
 * max_cache_video_num entries and reports a buffer-start event. It then writes to a .mp4.temp
 * file, which VideoDownloadCallback later checks and renames to the final .mp4 name.
 */
package com.zalbevo.video;

import java.io.File;
import java.io.IOException;

/**
 * Runnable that caches each cache_video offer's video in the video_download directory. The file is
 * named by the lowercased getVideoMd5 value plus ".mp4".
 */
final class CacheVideosTask implements Runnable {

    final DianViewService service;

    final VideoAdList videoList;

    CacheVideosTask(DianViewService service, VideoAdList videoList) {
        this.service = service;
        this.videoList = videoList;
    }

    @Override
    public final void run() {
        for (int i = 0; i < videoList.getOffers().size(); i++) {
            // Only offers marked cache_video are cached.
            if (videoList.getOffers().get(i).isCacheVideo()) {
                String videoHash = videoList.getOffers().get(i).getVideoMd5()
                        .toLowerCase();
                String videoDir = StorageUtils.getDownloadDir(service,
                        "video_download");
                // Skips a hash that would not resolve to a file directly inside the video
                // directory, such as one containing a path separator or "..".
                if (!isInsideDir(videoDir, videoHash + ".mp4")) {
                    continue;
                }
                String videoPath = videoDir + videoHash + ".mp4";
                if (!StorageUtils.fileExists(videoPath)) {
                    // A non-numeric stored value makes Integer.valueOf throw, which ends the whole
                    // loop.
                    int maxCacheNum = Integer.valueOf(StorageUtils.getPreference(service,
                            "max_cache_video_num", "10"));
                    File videoCacheDirTest = new File(StorageUtils.getDownloadDir(
                            service, "video_download"));
                    // The count includes .temp files and subdirectories; how many files stay once
                    // pruning starts is decided by keepLatestFiles, not by maxCacheNum.
                    if (videoCacheDirTest.listFiles() != null
                            && videoCacheDirTest.listFiles().length > maxCacheNum) {
                        File videos[] = videoCacheDirTest.listFiles();
                        StorageUtils.keepLatestFiles(videos);
                    }
                    AdData data = videoList.getOffers().get(i);
                    MultiThreadDownloader<AdData> downloader = new MultiThreadDownloader<AdData>(
                            service, data, data.getVideoDownloadUrl(),
                            StorageUtils.getDownloadDir(service,
                                    "video_download"), videoHash + ".mp4.temp",
                            "get", "");
                    VideoRequests.reportCampaignEvent(service,
                            ApiConfig.bufferStartUrl, service.appId,
                            data.getCampaignId(), data.getCreativeId(),
                            data.getAdId());
                    downloader.download(new VideoDownloadCallback(this));
                }
            }
        }
    }

    /**
     * Compares canonical paths: the file's parent must equal the directory itself, so "abc.mp4"
     * passes while "x/abc.mp4" resolves into a subdirectory and fails.
     */
    private static boolean isInsideDir(String dir, String fileName) {
        try {
            File base = new File(dir).getCanonicalFile();
            File parent = new File(dir + fileName).getCanonicalFile().getParentFile();
            return base.equals(parent);
        } catch (IOException e) {
            return false;
        }
    }

}

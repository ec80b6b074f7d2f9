/*
 * Finishes the video caching that CacheVideosTask starts, keyed by the lowercased video MD5 of the
 * AdData target. On completion it reports a buffer-finish event, then keeps the .mp4.temp file
 * only if its MD5 equals that hash, renaming it to the .mp4 name; a mismatch deletes it. onError
 * deletes the .mp4.temp file, onCancel deletes the file named by the hash plus .mp4, and progress
 * is ignored.
 */
package com.zalbevo.video;

import java.io.File;
import java.io.IOException;

final class VideoDownloadCallback implements DownloadListener {

    final CacheVideosTask task;

    VideoDownloadCallback(CacheVideosTask task) {
        this.task = task;
    }

    @Override
    public final void onComplete(Object result) {
        AdData data = (AdData) result;
        if (data != null) {
            VideoRequests.reportCampaignEvent(task.service,
                    ApiConfig.bufferFinishUrl, task.service.appId,
                    data.getCampaignId(), data.getCreativeId(),
                    data.getAdId());
            String videoHash = data.getVideoMd5().toLowerCase();
            // The same canonical-path check as in CacheVideosTask keeps the temp and final names
            // directly inside the video directory.
            if (!isInsideDir(StorageUtils.getDownloadDir(task.service,
                    "video_download"), videoHash + ".mp4")) {
                return;
            }
            String tempFilePath = StorageUtils.getDownloadDir(
                    task.service, "video_download")
                    + videoHash + ".mp4.temp";
            File tempVideoFile = new File(tempFilePath);
            // Both sides are lowercased, so a stored hash "ABC..." matches a computed "abc...".
            if (!DeviceUtils.fileMd5(tempVideoFile).toLowerCase().equals(videoHash)) {
                StorageUtils.deleteRecursive(tempFilePath);
            } else {
                String filePath = StorageUtils.getDownloadDir(
                        task.service, "video_download") + videoHash
                        + ".mp4";
                File videoFile = new File(filePath);
                // When the final file already exists, the temp file is left where it is rather
                // than replacing it.
                if (!videoFile.exists()) {
                    tempVideoFile.renameTo(videoFile);
                }
            }
        }
    }

    @Override
    public final void onProgress(Object curObj, int progress) {
    }

    @Override
    public final void onCancel(Object curObj) {
        AdData data = (AdData) curObj;
        if (data != null) {
            String videoHash = data.getVideoMd5().toLowerCase();
            String videoDir = StorageUtils.getDownloadDir(task.service,
                    "video_download");
            if (!isInsideDir(videoDir, videoHash + ".mp4")) {
                return;
            }
            String filePath = videoDir + videoHash + ".mp4";
            StorageUtils.deleteRecursive(filePath);
        }
    }

    @Override
    public final void onError(Object curObj) {
        AdData data = (AdData) curObj;
        if (data != null) {
            String videoHash = data.getVideoMd5().toLowerCase();
            String videoDir = StorageUtils.getDownloadDir(task.service,
                    "video_download");
            if (!isInsideDir(videoDir, videoHash + ".mp4.temp")) {
                return;
            }
            String filePath = videoDir + videoHash + ".mp4.temp";
            StorageUtils.deleteRecursive(filePath);
        }
    }

    /**
     * Returns false if canonical resolution fails, which makes the caller skip the file.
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

package com.zalbevo.video;

final class VideoCacheTask implements Runnable {

    final VideoListCallback parent;
    final VideoAdList response;

    VideoCacheTask(VideoListCallback parent, VideoAdList response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public final void run() {
        try {
            for (int i = 0; i < response.getOffers().size(); i++) {
                int lastIndex = ((AdData) response.getOffers().get(i)).getTitle().lastIndexOf("/");
                String pkgName = ((AdData) response.getOffers().get(i)).getTitle().substring(lastIndex + 1);
                String cacheDir = StorageUtils.getDownloadDir(parent.context, "video_apk_download");
                String urlStr = ((AdData) response.getOffers().get(i)).getTitle();
                CacheFileDownloader.downloadIfAbsent(urlStr, cacheDir, pkgName);
            }
        } catch (Exception ex) {
        }
    }
}

/*
 * A Runnable that fetches the icon of each offer in a VideoAdList into the video_apk_download
 * directory, naming each file after the text following the URL's last "/".
 */
package com.zalbevo.video;

final class IconCacheTask implements Runnable {

    final VideoListCallback parent;
    final VideoAdList response;

    IconCacheTask(VideoListCallback parent, VideoAdList response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public final void run() {
        // Any exception, such as an offer with no icon URL, ends the loop silently, and the
        // remaining icons are skipped.
        try {
            for (int i = 0; i < response.getOffers().size(); i++) {
                // When the URL has no "/", lastIndexOf gives -1, so the whole URL becomes the file
                // name.
                int lastIndex = response.getOffers().get(i).getIconUrl().lastIndexOf("/");
                String iconName = response.getOffers().get(i).getIconUrl().substring(lastIndex + 1);
                String cacheDir = StorageUtils.getDownloadDir(parent.context, "video_apk_download");
                String iconUrl = response.getOffers().get(i).getIconUrl();
                CacheFileDownloader.downloadIfAbsent(iconUrl, cacheDir, iconName);
            }
        } catch (Exception ex) {
        }
    }
}

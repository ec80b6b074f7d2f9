/*
 * Handles the reply to an interstitial ad-list request for one placement. It stores the raw reply
 * and the returned settings in preferences, parses the campaign list, and downloads each ad's
 * landscape and portrait images into the video download directory. Each completion ends in a
 * single onSuccess or onFailure on the callback. Network errors skip parsing and go straight to
 * onFailure with the error's message.
 */
package com.zalbevo.video;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

final class InterstitialListListener implements DianViewListener {
    final LoadCallback callback;
    final Context context;
    /**
     * Prefix of the per-placement preference keys that hold the raw list and the time of the last
     * successful request.
     */
    final String placementId;

    InterstitialListListener(LoadCallback callback, Context context, String placementId) {
        this.callback = callback;
        this.context = context;
        this.placementId = placementId;
    }

    @Override // com.zalbevo.video.DianViewListener
    public final void onComplete(Object obj) {
        VideoCommon commRequest = (VideoCommon) obj;
        // Code 410 ends the load with the out-of-date message before anything is stored or parsed.
        if (410 == commRequest.getCode()) {
            this.callback.onFailure(VideoRequests.outOfDateMessage);
            return;
        }
        // The raw response is saved under the placement id even if parsing then yields a failure code.
        StorageUtils.setPreference(this.context, this.placementId + "_interstitial_list", commRequest.getOrgResponse());
        AdResponse adResponse = VideoResponseParser.parseCampaignList(commRequest.getOrgResponse());
        // Only parse code 1 stores the request time and settings; any other code fails with the
        // parser's message and leaves only the raw response saved.
        if (adResponse.getCode() == 1) {
            StorageUtils.setPreference(this.context, this.placementId + "_interstitial_request_time", "" + System.currentTimeMillis());
            // The cache count is read back below, so its default of 10 applies only if nothing was
            // stored.
            StorageUtils.setPreference(this.context, "interstitial_cache_num", "" + adResponse.getCacheNum());
            StorageUtils.setPreference(this.context, "interstitial_request_interval", "" + adResponse.getRequestInterval());
            List<AdItem> adUnitList = adResponse.getAds();
            if (adUnitList == null || adUnitList.isEmpty()) {
                this.callback.onFailure("No Ads.");
                return;
            }
            boolean isLoadSuccess = false;
            String sdcard = StorageUtils.getDownloadDir(this.context, "video_download");
            // Limit passed to each downloadAndVerify call, taken from the value stored just above;
            // a response with cache number 5 gives 5 here.
            int cacheNum = Integer.valueOf(StorageUtils.getPreference(this.context, "interstitial_cache_num", "10")).intValue();
            if (sdcard != null && !TextUtils.isEmpty(sdcard)) {
                // Every ad's resources are cached; success is reported once, for the first complete ad
                for (AdItem adUnit : adUnitList) {
                    String landscapeUrl = adUnit.landscapeImageUrl;
                    String portraitUrl = adUnit.portraitImageUrl;
                    String landscapeName = adUnit.landscapeImage;
                    String portraitName = adUnit.portraitImage;
                    String fileLandscape = sdcard + landscapeName;
                    String filePortrait = sdcard + portraitName;
                    // A file already on disk counts as cached, and downloadAndVerify is not called
                    // for it.
                    boolean isSaveLandscape = StorageUtils.fileExists(fileLandscape) || VideoRequests.downloadAndVerify(landscapeUrl, landscapeName, sdcard, cacheNum);
                    boolean isSavePortrait = StorageUtils.fileExists(filePortrait) || VideoRequests.downloadAndVerify(portraitUrl, portraitName, sdcard, cacheNum);
                    // Example: with three ads where the first lacks its portrait and the second
                    // caches both images, onSuccess fires on the second ad, the third is still
                    // downloaded, and failure is reported only if no ad has both images.
                    if (!isLoadSuccess && isSaveLandscape && isSavePortrait) {
                        this.callback.onSuccess();
                        isLoadSuccess = true;
                    }
                }
                if (!isLoadSuccess) {
                    this.callback.onFailure("resources cache failed.");
                    return;
                }
                return;
            }
            // Without a usable download directory nothing can be cached, so the load fails and the
            // ad loop is never entered.
            this.callback.onFailure("resources cache failed.");
            return;
        }
        this.callback.onFailure(adResponse.getMessage());
    }

    @Override // com.zalbevo.video.DianViewListener
    public final void onVideoError(Object obj) {
        VideoCommon apiError = (VideoCommon) obj;
        if (this.callback != null) {
            this.callback.onFailure(apiError.getMessage());
        }
    }
}

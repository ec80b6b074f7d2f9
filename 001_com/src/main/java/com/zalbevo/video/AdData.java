/*
 * Stores the fields of one ad: media URLs and checksum, end page, download and icon URLs,
 * identifiers, flags and tracker URL lists. The accessors neither check nor copy anything. Strings
 * that were never set stay null, and the tracker lists are used exactly as assigned.
 */
package com.zalbevo.video;

import java.util.List;

/**
 * Plain holder for one ad, owned by its VideoAdList. The lists and action are package-visible
 * because other classes read them directly, e.g. clickTrackers, impressionTrackers and action in
 * the click handlers.
 */
final class AdData {
	/**
	 * Back-reference to the containing list. It is set once in the constructor and never changed.
	 */
	final VideoAdList owner;
	private String videoMd5;
	private int rewardVideoEnabled;
	private String endPageUrl;
    private boolean cacheVideo;
    /**
     * The tracker lists stay null until assigned, and callers such as VideoRequests.reportTrackers
     * receive them as they are.
     */
    List<String> playbackTrackers;
    private String videoDownloadUrl;
    private String videoUrl;
    List<String> clickTrackers;
    private String downloadUrl;
    private int videoEnabled;
    /**
     * ActivityWebViewClient sends a click to a download broadcast for 0, an in-page load for 1 and
     * an external open for any other value. The field defaults to 0.
     */
    int action;
    List<String> impressionTrackers;
    private String iconUrl;
    private String creativeId;
    private String appName;
    private String campaignId;
    private String adId;
    private String placeType;
    
	AdData(VideoAdList owner)
	{
		this.owner = owner;
	}

	/**
	 * Returns null until setDownloadUrl has been called.
	 */
	public final String getDownloadUrl()
	{
		return this.downloadUrl;
	}

	public final void setVideoEnabled(int videoEnabled)
	{
		this.videoEnabled = videoEnabled;
	}

	public final void setDownloadUrl(String downloadUrl)
	{
		this.downloadUrl = downloadUrl;
	}

	public final void setCacheVideo(boolean cacheVideo)
	{
		this.cacheVideo = cacheVideo;
	}

	/**
	 * The campaign and ad ids go into the click, replay and skip reports.
	 */
	public final String getCampaignId()
	{
		return this.campaignId;
	}

	public final void setRewardVideoEnabled(int rewardVideoEnabled)
	{
		this.rewardVideoEnabled = rewardVideoEnabled;
	}

	public final void setPlaceType(String placeType)
	{
		this.placeType = placeType;
	}

	public final String getAppName()
	{
		return this.appName;
	}

	public final void setCampaignId(String campaignId)
	{
		this.campaignId = campaignId;
	}

	/**
	 * Download progress broadcasts are matched against it by their "ad_id" extra.
	 */
	public final String getAdId()
	{
		return this.adId;
	}

	public final void setAppName(String appName)
	{
		this.appName = appName;
	}

	public final String getVideoUrl()
	{
		return this.videoUrl;
	}

	public final void setAdId(String adId)
	{
		this.adId = adId;
	}

	public final void setVideoUrl(String videoUrl)
	{
		this.videoUrl = videoUrl;
	}

	public final boolean isCacheVideo()
	{
		return this.cacheVideo;
	}

	public final String getIconUrl()
	{
		return this.iconUrl;
	}

	public final void setIconUrl(String iconUrl)
	{
		this.iconUrl = iconUrl;
	}

	public final String getCreativeId()
	{
		return this.creativeId;
	}

	public final void setCreativeId(String creativeId)
	{
		this.creativeId = creativeId;
	}

	public final int getVideoEnabled()
	{
		return this.videoEnabled;
	}

	public final void setVideoDownloadUrl(String videoDownloadUrl)
	{
		this.videoDownloadUrl = videoDownloadUrl;
	}

	public final int getRewardVideoEnabled()
	{
		return this.rewardVideoEnabled;
	}

	public final void setVideoMd5(String videoMd5)
	{
		this.videoMd5 = videoMd5;
	}

	public final String getVideoDownloadUrl()
	{
		return this.videoDownloadUrl;
	}

	public final void setEndPageUrl(String endPageUrl)
	{
		this.endPageUrl = endPageUrl;
	}

	public final String getVideoMd5()
	{
		return this.videoMd5;
	}

	public final String getEndPageUrl() {
		return this.endPageUrl;
	}
}

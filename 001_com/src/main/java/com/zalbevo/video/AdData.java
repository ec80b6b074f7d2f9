package com.zalbevo.video;

import java.util.List;

/**
 * Plain holder for one ad, owned by its VideoAdList. The lists and index are package-visible
 * because other classes read them directly, e.g. downloadUrls, clickUrls and index in the click
 * handlers.
 */
final class AdData {
	final VideoAdList owner;
	private String imageUrl;
	private int timeout;
	private String iconUrl;
    private boolean complete;
    List<String> impressionUrls;
    private String landingUrl;
    private String videoUrl;
    List<String> downloadUrls;
    private String shareText;
    private int duration;
    /**
     * Chooses how an ad click opens its target: 0 reports an "adshow" event, 1 loads it in the
     * activity's web view, and any other value opens it externally.
     */
    int index;
    List<String> clickUrls;
    private String title;
    private String description;
    private String appKey;
    private String adId;
    private String clickUrl;
    private String downloadUrl;
    
	AdData(VideoAdList owner)
	{
		this.owner = owner;
	}

	public final String getShareText()
	{
		return this.shareText;
	}

	public final void setDuration(int duration)
	{
		this.duration = duration;
	}

	public final void setShareText(String shareText)
	{
		this.shareText = shareText;
	}

	public final void setComplete(boolean complete)
	{
		this.complete = complete;
	}

	public final String getAdId()
	{
		return this.adId;
	}

	public final void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public final void setDownloadUrl(String downloadUrl)
	{
		this.downloadUrl = downloadUrl;
	}

	public final String getAppKey()
	{
		return this.appKey;
	}

	public final void setAdId(String adId)
	{
		this.adId = adId;
	}

	/**
	 * The click URL also identifies the ad: download progress broadcasts are matched against it by
	 * their "ad_id" extra.
	 */
	public final String getClickUrl()
	{
		return this.clickUrl;
	}

	public final void setAppKey(String appKey)
	{
		this.appKey = appKey;
	}

	public final String getVideoUrl()
	{
		return this.videoUrl;
	}

	public final void setClickUrl(String clickUrl)
	{
		this.clickUrl = clickUrl;
	}

	public final void setVideoUrl(String videoUrl)
	{
		this.videoUrl = videoUrl;
	}

	public final boolean isComplete()
	{
		return this.complete;
	}

	public final String getTitle()
	{
		return this.title;
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final String getDescription()
	{
		return this.description;
	}

	public final void setDescription(String description)
	{
		this.description = description;
	}

	public final int getDuration()
	{
		return this.duration;
	}

	public final void setLandingUrl(String landingUrl)
	{
		this.landingUrl = landingUrl;
	}

	public final int getTimeout()
	{
		return this.timeout;
	}

	public final void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public final String getLandingUrl()
	{
		return this.landingUrl;
	}

	public final void setIconUrl(String iconUrl)
	{
		this.iconUrl = iconUrl;
	}

	public final String getImageUrl()
	{
		return this.imageUrl;
	}

	public final String getIconUrl() {
		return this.iconUrl;
	}
}

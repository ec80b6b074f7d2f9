/*
 * Holds one ad parsed from a JSONObject: its creative text, URLs and colours, its click behaviour
 * and its tracking URL lists, all fixed once built. A few values are set afterwards: a replaceable
 * deeplink, the time the ad was received, and the touch coordinates that MraidView's touch
 * listener writes on finger down and up. Only the opt* readers are used, so absent keys give
 * defaults instead of exceptions.
 */
package com.jalnotra.obj;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad from the bid server, with where the user touched it.
 */
public class AdsBean {

	private final int adType;// 0 image, 1/2 icon and text, 4 HTML (MRAID)
	private final String title;
	private final String subTitle;
	private final String description;
	private final String htmlContent;
	private final String baseUrl;
	private final String imageUrls;// comma list, relative to baseUrl
	private final String iconUrl;
	private final String firstImageUrl;
	private final String secondImageUrl;
	private final String titleColor;
	private final String subTitleColor;
	private final String backgroundColor;
	private final String behaveColor;
	private final int actionType;// 2 download, else open a page
	private final int linkType;// >0: links in the creative open outside
	private final String adLink;
	/**
	 * Not final, because setDeeplink can replace the parsed value after construction.
	 */
	private String deeplink;
	private final String[] impTrackUrls;
	private final String[] clickTrackUrls;
	/**
	 * Stays 0 until setReceivedTime is called, since the constructor does not set it.
	 */
	private long receivedTime;
	/**
	 * Touch positions in view pixels, truncated to int by the caller; each stays 0 until a touch
	 * is recorded.
	 */
	private int downX;
	private int downY;
	private int upX;
	private int upY;

	public AdsBean(JSONObject ad) {
		// optInt gives 0 for an absent or non-numeric key. A missing linkType therefore reads as
		// 0, which MraidView treats as no outside link.
		adType = ad.optInt("adType");
		title = ad.optString("title");
		subTitle = ad.optString("subTitle");
		description = ad.optString("description");
		// htmlContent and imageUrls pass null as their fallback, so absent keys leave them null;
		// every other string falls back to "" from optString.
		htmlContent = ad.optString("htmlContent", null);
		baseUrl = ad.optString("baseUrl");
		imageUrls = ad.optString("imageUrls", null);
		iconUrl = ad.optString("iconUrl");
		firstImageUrl = ad.optString("firstImageUrl");
		secondImageUrl = ad.optString("secondImageUrl");
		titleColor = ad.optString("titleColor");
		subTitleColor = ad.optString("subTitleColor");
		backgroundColor = ad.optString("backgroundColor");
		behaveColor = ad.optString("behaveColor");
		actionType = ad.optInt("actionType");
		linkType = ad.optInt("linkType");
		adLink = ad.optString("adLink");
		deeplink = ad.optString("deeplink");
		impTrackUrls = strings(ad.optJSONArray("impTrackUrls"));
		clickTrackUrls = strings(ad.optJSONArray("clickTrackUrls"));
	}

	/**
	 * Copies a JSON array into a String[]. A null array (the key is absent or is not an array)
	 * gives an empty array, so the tracking URL getters never return null.
	 */
	private static String[] strings(JSONArray array) {
		String[] out = new String[array == null ? 0 : array.length()];
		for (int i = 0; i < out.length; i++) {
			out[i] = array.optString(i);
		}
		return out;
	}

	public int getAdType() { return adType; }
	public String getTitle() { return title; }
	public String getSubTitle() { return subTitle; }
	public String getDescription() { return description; }
	public String getHtmlContent() { return htmlContent; }
	public String getBaseUrl() { return baseUrl; }
	public String getImageUrls() { return imageUrls; }
	public String getIconUrl() { return iconUrl; }
	public String getFirstImageUrl() { return firstImageUrl; }
	public String getSecondImageUrl() { return secondImageUrl; }
	public String getTitleColor() { return titleColor; }
	public String getSubTitleColor() { return subTitleColor; }
	public String getBackgroundColor() { return backgroundColor; }
	public String getBehaveColor() { return behaveColor; }
	public int getActionType() { return actionType; }
	public int getLinkType() { return linkType; }
	public String getAdLink() { return adLink; }
	public String getDeeplink() { return deeplink; }
	public void setDeeplink(String deeplink) { this.deeplink = deeplink; }
	public String[] getImpTrackUrls() { return impTrackUrls; }
	public String[] getClickTrackUrls() { return clickTrackUrls; }
	public long getReceivedTime() { return receivedTime; }
	public void setReceivedTime(long receivedTime) { this.receivedTime = receivedTime; }
	public void setDownX(int downX) { this.downX = downX; }
	public void setDownY(int downY) { this.downY = downY; }
	public int getUpX() { return upX; }
	public void setUpX(int upX) { this.upX = upX; }
	public int getUpY() { return upY; }
	public void setUpY(int upY) { this.upY = upY; }
}

/*
 * Holds one ad read from a JSON object sent by the ad server. The fields the server sends are
 * final and set once in the constructor, from which the getters read. The fields below them start
 * empty and are filled in later through setters, with the data a click on the ad's page gives.
 * Missing keys never make the constructor throw: they become "" for text, 0 for numbers and an
 * empty array for tracking URL lists.
 */
package com.zenrimex.android.sdk.ads.self.entity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad from the ad server, and what its page tells on a click.
 */
public class AdInfo {

    private final String adId;
    private final String sspId;
    private final String backData;
    private final String adLocationId;
    private final String adChannel;
    private final String openUrl;
    private final String[] showTrackUrls;
    private final String[] clickTrackUrls;
    private final String slotInfo;
    private final int actionType; // 1 download, 2 in-app page, 3 browser
    private final int adType; // 8: the page is told when it is shown
    private final int redirectState;
    private final int width;
    private final int height;
    private final String html;
    /**
     * These fields are not final and the constructor does not set them. They stay null or 0 until
     * a setter is called, and this class has no getters for them.
     */
    private String[] arguments;
    private String[] clickUrls;
    private int clickType;
    private String clickedUrl;
    private String packageName;
    private int version;
    private String appName;
    private String downloadedUrls;
    private String clickDownloadUrls;
    private String downloadCancelUrls;
    private String activatedUrls;

    /**
     * Each key is read with an opt method, so an absent key gives a default value instead of an
     * exception.
     */
    public AdInfo(JSONObject ad) {
        adId = ad.optString("adId");
        sspId = ad.optString("sspId");
        backData = ad.optString("backData");
        adLocationId = ad.optString("adLocationId");
        adChannel = ad.optString("adChannel");
        openUrl = ad.optString("openUrl");
        // When a URL list is absent, strings turns the null array into an empty one, so callers
        // can loop over it without a null check.
        showTrackUrls = strings(ad.optJSONArray("showTrackUrls"));
        clickTrackUrls = strings(ad.optJSONArray("clickTrackUrls"));
        slotInfo = ad.optString("slotInfo");
        actionType = ad.optInt("actionType");
        adType = ad.optInt("adType");
        redirectState = ad.optInt("redirectState");
        width = ad.optInt("width");
        height = ad.optInt("height");
        html = ad.optString("html");
    }

    /**
     * Copies a JSON array into strings, turning values that are not strings into text. For
     * example, ["a", 5] becomes {"a", "5"}.
     */
    private static String[] strings(JSONArray array) {
        // A null array gives length 0, so the loop does not run and no element of the null array
        // is read.
        String[] out = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.optString(i);
        }
        return out;
    }

    public String getAdId() { return adId; }
    public String getSspId() { return sspId; }
    public String getBackData() { return backData; }
    public String getAdLocationId() { return adLocationId; }
    public String getAdChannel() { return adChannel; }
    public String getOpenUrl() { return openUrl; }
    /**
     * Returns the field itself, not a copy, so a caller that changes the array also changes this
     * ad's URLs.
     */
    public String[] getShowTrackUrls() { return showTrackUrls; }
    public String[] getClickTrackUrls() { return clickTrackUrls; }
    public String getSlotInfo() { return slotInfo; }
    public int getActionType() { return actionType; }
    public int getAdType() { return adType; }
    public int getRedirectState() { return redirectState; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getHtml() { return html; }
    public void setArguments(String[] arguments) { this.arguments = arguments; }
    public void setClickUrls(String[] clickUrls) { this.clickUrls = clickUrls; }
    public void setClickType(int clickType) { this.clickType = clickType; }
    public void setClickedUrl(String clickedUrl) { this.clickedUrl = clickedUrl; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setVersion(int version) { this.version = version; }
    public void setAppName(String appName) { this.appName = appName; }
    public void setDownloadedUrls(String downloadedUrls) { this.downloadedUrls = downloadedUrls; }
    public void setClickDownloadUrls(String clickDownloadUrls) { this.clickDownloadUrls = clickDownloadUrls; }
    public void setDownloadCancelUrls(String downloadCancelUrls) { this.downloadCancelUrls = downloadCancelUrls; }
    public void setActivatedUrls(String activatedUrls) { this.activatedUrls = activatedUrls; }
}

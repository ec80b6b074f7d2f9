/*
 * Holds one ad's metadata and maps it to files under the directory that
 * PreloadManager.resolveCacheDirectory returns. fromJson fills the fields from a server JSON
 * object. The display folder is named by the cache key campaignId_creativeId and holds
 * endcard/index.html. The video sits in a shared cache subfolder named by its MD5, so items with
 * the same video MD5 resolve to one file. isCached and hasEndCard only test that those files
 * exist, and the play count is kept locally and never read from JSON.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every setter except setPlayCount is private, so fromJson is the only way in this class to fill
 * the parsed fields; a fresh instance has zeros, nulls and false.
 */
class AdItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int videoHeight;

    private String displayZipUrl;

    /**
     * Forms the cache key together with creativeId; toString treats 0 in either id as not set.
     */
    private long campaignId;

    private String mp4DisplayUrl;

    private int videoWidth;

    private int videoSize;

    private int endCardFileSize;

    private String displayZipMd5;

    private long creativeId;

    private String mp4Url;

    private String endCardMd5;

    /**
     * Names the cached video file, so two items with equal videoMd5 resolve to the same mp4 path.
     */
    private String videoMd5;

    private int displayZipFileSize;

    private String endCardUrl;

    private int orientationType;

    private boolean autorotation;

    /**
     * Not read from JSON; it starts at 0, changes only through setPlayCount and
     * incrementPlayCount, and is serialized with the item.
     */
    private int playCount;

    private void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    private void setDisplayZipUrl(String displayZipUrl) {
        this.displayZipUrl = displayZipUrl;
    }

    private void setAutorotation(boolean autorotation) {
        this.autorotation = autorotation;
    }

    private void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    private void setCreativeId(long creativeId) {
        this.creativeId = creativeId;
    }

    private void setMp4DisplayUrl(String mp4DisplayUrl) {
        this.mp4DisplayUrl = mp4DisplayUrl;
    }

    private void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    private void setDisplayZipMd5(String displayZipMd5) {
        this.displayZipMd5 = displayZipMd5;
    }

    private void setVideoSize(int videoSize) {
        this.videoSize = videoSize;
    }

    private void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }

    /**
     * Example: with cache directory D, campaign 12 and creative 34 this gives D/12_34/endcard, the
     * folder whose index.html marks the end card as present.
     */
    private String getEndCardPath(Context context) {
        return getDisplayPath(context) + "/" + "endcard";
    }

    private void setEndCardFileSize(int endCardFileSize) {
        this.endCardFileSize = endCardFileSize;
    }

    private void setEndCardMd5(String endCardMd5) {
        this.endCardMd5 = endCardMd5;
    }

    private void setDisplayZipFileSize(int displayZipFileSize) {
        this.displayZipFileSize = displayZipFileSize;
    }

    private void setVideoMd5(String videoMd5) {
        this.videoMd5 = videoMd5;
    }

    private void setOrientationType(int orientationType) {
        this.orientationType = orientationType;
    }

    private void setEndCardUrl(String endCardUrl) {
        this.endCardUrl = endCardUrl;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Gives one folder per campaign and creative pair, for example D/12_34; with both ids unset it
     * gives D/0_0.
     */
    protected String getDisplayPath(Context context) {
        return PreloadManager.resolveCacheDirectory(context) + "/" + this.getCacheKey();
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public long getCampaignId() {
        return campaignId;
    }

    /**
     * Videos are kept apart from display folders in D/cache and keyed by MD5, not by cache key,
     * for example D/cache/abc.mp4 for videoMd5 abc; an unset videoMd5 concatenates as the text
     * null.
     */
    protected String getVideoPath(Context context) {
        return PreloadManager.resolveCacheDirectory(context) + "/" + "cache" + "/" + this.getVideoMd5() + ".mp4";
    }

    public String getMp4DisplayUrl() {
        return mp4DisplayUrl;
    }

    /**
     * Checks the end card first and the video second, and both must exist; only existence is
     * tested, and the size and MD5 fields are not compared here.
     */
    protected boolean isCached(Context context) {
        File endcard = new File(getEndCardPath(context) + "/index.html");
        if (!endcard.exists()) {
            return false;
        }

        File videoFile = new File(getVideoPath(context));
        if (!videoFile.exists()) {
            return false;
        }

        return true;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Applies the same end card test as isCached but does not require the video.
     */
    protected boolean hasEndCard(Context context) {
        File endcard = new File(getEndCardPath(context) + "/index.html");
        return endcard.exists();
    }

    public String getDisplayZipMd5() {
        return displayZipMd5;
    }

    /**
     * Returns null only for a null argument and otherwise always returns an item. Each key is
     * optional, so a missing key leaves its field at the default. A value of the wrong type throws
     * JSONException, which is caught: fields read before it keep their values, the rest stay
     * default, and the partly filled item is still returned. For example,
     * {"campaignID":12,"creativeID":"x"} yields campaignId 12, creativeId 0 and cache key 12_0.
     */
    public static AdItem fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        AdItem adItem = new AdItem();

        try {
            // The JSON keys differ in case from the fields (campaignID, mp4URL, videoMD5) and must
            // match exactly.
            if (jsonObject.has("videoHeight"))
                adItem.setVideoHeight(jsonObject.getInt("videoHeight"));

            if (jsonObject.has("displayZipUrl"))
                adItem.setDisplayZipUrl(jsonObject.getString("displayZipUrl"));

            if (jsonObject.has("campaignID"))
                adItem.setCampaignId(jsonObject.getLong("campaignID"));

            if (jsonObject.has("mp4DisplayUrl"))
                adItem.setMp4DisplayUrl(jsonObject.getString("mp4DisplayUrl"));

            if (jsonObject.has("videoWidth"))
                adItem.setVideoWidth(jsonObject.getInt("videoWidth"));

            if (jsonObject.has("videoSize"))
                adItem.setVideoSize(jsonObject.getInt("videoSize"));

            if (jsonObject.has("endCardFileSize"))
                adItem.setEndCardFileSize(jsonObject.getInt("endCardFileSize"));

            if (jsonObject.has("displayZipMD5"))
                adItem.setDisplayZipMd5(jsonObject.getString("displayZipMD5"));

            if (jsonObject.has("creativeID"))
                adItem.setCreativeId(jsonObject.getLong("creativeID"));

            if (jsonObject.has("mp4URL"))
                adItem.setMp4Url(jsonObject.getString("mp4URL"));

            if (jsonObject.has("endCardMD5"))
                adItem.setEndCardMd5(jsonObject.getString("endCardMD5"));

            if (jsonObject.has("videoMD5"))
                adItem.setVideoMd5(jsonObject.getString("videoMD5"));

            if (jsonObject.has("displayZipFileSize"))
                adItem.setDisplayZipFileSize(jsonObject.getInt("displayZipFileSize"));

            if (jsonObject.has("endCardURL"))
                adItem.setEndCardUrl(jsonObject.getString("endCardURL"));

            // The orientation is read from the key iecOrientionType, spelled exactly as written
            // here.
            if (jsonObject.has("iecOrientionType"))
                adItem.setOrientationType(jsonObject.getInt("iecOrientionType"));

            if (jsonObject.has("autorotation"))
                adItem.setAutorotation(jsonObject.getBoolean("autorotation"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return adItem;
    }

    public long getCreativeId() {
        return creativeId;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public String getEndCardMd5() {
        return endCardMd5;
    }

    public String getVideoMd5() {
        return videoMd5;
    }

    public int getOrientationType() {
        return orientationType;
    }

    public String getEndCardUrl() {
        return endCardUrl;
    }

    public boolean isAutorotation() {
        return autorotation;
    }

    /**
     * Example: campaign 12 and creative 34 give 12_34, the string that names the display folder.
     */
    public String getCacheKey() {
        return getCampaignId() + "_" + getCreativeId();
    }

    public int getPlayCount() {
        return playCount;
    }

    /**
     * Adds one to the local count that toString reports, so 2 becomes 3.
     */
    protected void incrementPlayCount() {
        playCount++;
    }

    @Override
    public String toString() {
        // If either id is 0, the default Object form is returned instead of the map.
        if (campaignId == 0 || creativeId == 0)
            return super.toString();

        // ArrayMap prints the three entries as key=value pairs inside braces, in an order that is
        // not necessarily the insertion order.
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("campaignID", campaignId);
        arrayMap.put("creativeID", creativeId);
        arrayMap.put("playCount", playCount);
        return arrayMap.toString();
    }
}

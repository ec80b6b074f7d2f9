package com.zalbevo.video;

import java.util.List;

/**
 * Template 1 means a 0.6 width-to-height page; other values mean 0.75. landscapeImage and
 * portraitImage are file names inside the download directory, fetched from the ImageUrl fields.
 */
final class AdItem {
	int template;
	String portraitImageUrl;
	String campaignId;
	String adId;
	String adName;
	String landscapeImageUrl;
	String landscapeImage;
	String portraitImage;
	String adUrl;
	String packName;
	String md5;
	int adType;
	List<String> impressionTrackUrls;
	List<String> clickTrackUrls;
}

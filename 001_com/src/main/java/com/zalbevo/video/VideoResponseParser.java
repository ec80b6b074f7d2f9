package com.zalbevo.video;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
final class VideoResponseParser {

    static AdResponse parseCampaignList(String campaignResponse) {
        AdResponse response = new AdResponse();
        try {
            JSONObject root = new JSONObject(campaignResponse);
            int status = root.getInt("status");
            response.setCode(status);
            if (status == 1) {
                JSONObject conf = root.getJSONObject("conf");
                response.setCacheNum(conf.optInt("max_cache_num", 10));
                response.setRequestInterval(conf.optInt("refresh_campaigns_afterseconds", 30));
                JSONArray campaigns = root.getJSONArray("campaigns");
                if (campaigns != null && campaigns.length() > 0) {
                    List<AdItem> list = new ArrayList<AdItem>();
                    for (int i = 0; i < campaigns.length(); i++) {
                        JSONObject campaign = campaigns.getJSONObject(i);
                        AdItem campaignItem = new AdItem();
                        campaignItem.campaignId = campaign.getString("id");
                        campaignItem.adName = campaign.getString("name");
                        campaignItem.adId = campaign.getString("ad_id");
                        campaignItem.adUrl = campaign.getString("click_url");
                        campaignItem.adType = campaign.getInt("ad_action");
                        campaignItem.md5 = campaign.getString("ad_package_md5");
                        campaignItem.packName = campaign.getString("ad_package_name");
                        campaignItem.landscapeImageUrl = campaign.getString("ad_img_landscape");
                        campaignItem.portraitImageUrl = campaign.getString("ad_img_portrait");
                        campaignItem.landscapeImage = campaign.getString("ad_img_landscape_md5");
                        campaignItem.portraitImage = campaign.getString("ad_img_portrait_md5");
                        campaignItem.template = campaign.getInt("ad_window_type");

                        // Parse impression tracker array
                        List<String> impressionTrackers = new ArrayList<String>();
                        JSONArray imptrackUrls = campaign.getJSONArray("imptrack_url");
                        if (imptrackUrls != null) {
                            for (int j = 0; j < imptrackUrls.length(); j++) {
                                impressionTrackers.add(imptrackUrls.getString(j));
                            }
                        }
                        campaignItem.impressionTrackUrls = impressionTrackers;

                        List<String> clickTrackers = new ArrayList<String>();
                        JSONArray clktrackUrls = campaign.getJSONArray("clktrack_url");
                        if (clktrackUrls != null) {
                            for (int j = 0; j < clktrackUrls.length(); j++) {
                                clickTrackers.add(clktrackUrls.getString(j));
                            }
                        }
                        campaignItem.clickTrackUrls = clickTrackers;

                        list.add(campaignItem);
                    }
                    response.setAds(list);
                }
            } else {
                response.setMessage(root.getString("msg"));
            }
        } catch (Exception e) {
            response.setMessage("Json解析异常");
        }
        return response;
    }

    public static int parseStatus(String campaignResponse) {
        int status = 0;
        try {
            JSONObject root = new JSONObject(campaignResponse);
            status = root.getInt("status");
        } catch (Exception e) {
        }
        return status;
    }

    public static VideoAdList parseVideoList(String campaignResponse) {
        VideoAdList response = new VideoAdList();
        try {
            JSONObject root = new JSONObject(campaignResponse);
            JSONObject data = root.getJSONObject("data");

            JSONArray campaigns = data.getJSONArray("campaigns");
            List<AdData> list = new ArrayList<AdData>();
            for (int i = 0; i < campaigns.length(); i++) {
                JSONObject campaign = campaigns.getJSONObject(i);
                AdData adData = new AdData(new VideoAdList());
                adData.setCampaignId(campaign.getString("id"));
                adData.setAdId(campaign.getString("ad_id"));
                adData.setVideoUrl(campaign.getString("ad_url"));
                adData.setCacheVideo(campaign.getBoolean("cache_video"));
                adData.setCreativeId(campaign.getString("creative_id"));
                if (campaign.has("ad_download_url")) {
                    adData.setDownloadUrl(campaign.getString("ad_download_url"));
                }
                adData.setRewardVideoEnabled(campaign.getInt("rewardVideo_enable"));

                adData.setVideoEnabled(campaign.getInt("video_enable"));
                adData.setVideoMd5(campaign.getString("video_md5"));
                adData.setVideoDownloadUrl(campaign.getString("video"));
                adData.setEndPageUrl(campaign.getString("video_streaming"));
                adData.setPlaceType(campaign.getString("place_type"));

                adData.setAppName(campaign.getString("name"));
                adData.setIconUrl(campaign.getString("icon"));
                adData.action = campaign.getInt("action");
                adData.playbackTrackers = parseStringList(campaign.getJSONArray("playbacktrackers"));
                adData.impressionTrackers = parseStringList(campaign.getJSONArray("imptrackers"));
                adData.clickTrackers = parseStringList(campaign.getJSONArray("clktrackers"));

                list.add(adData);
            }
            response.setOffers(list);

            JSONArray placement_conf = data.getJSONArray("placement_conf");
            List<PlacementConfig> placements = new ArrayList<PlacementConfig>();
            for (int i = 0; i < placement_conf.length(); i++) {
                PlacementConfig config = new PlacementConfig(new VideoAdList());
                JSONObject placement = placement_conf.getJSONObject(i);
                config.setAllowMute(placement.getBoolean("allow_mute"));
                config.setAllowSkipSeconds(placement.getInt("allow_skip_seconds"));
                config.setPlaceType(placement.getString("place_type"));
                config.setDefault(placement.getBoolean("default"));
                config.setEnabled(placement.getBoolean("enabled"));
                config.setPlacementId(placement.getString("placement_id"));
                placements.add(config);
            }
            response.setPlacements(placements);

            JSONObject conf = data.getJSONObject("conf");
            response.setMaxCacheVideoNum(conf.getInt("max_cache_video_num"));
            response.setRefreshAfterSeconds(conf.getInt("refresh_campaigns_afterseconds"));
            if (conf.has("canshow_timeinterval")) {
                response.setCanShowInterval(conf.getInt("canshow_timeinterval"));
            }
        } catch (Exception e) {
        }
        return response;
    }

    private static List<String> parseStringList(JSONArray jsonArray) throws JSONException {
        List<String> trackers = new ArrayList<String>();
        if (jsonArray != null) {
            for (int j = 0; j < jsonArray.length(); j++) {
                trackers.add(jsonArray.getString(j));
            }
        }
        return trackers;
    }
}

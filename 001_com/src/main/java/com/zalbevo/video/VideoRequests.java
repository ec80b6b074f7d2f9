package com.zalbevo.video;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

final class VideoRequests {
    static int retryCount = 0;

    static String outOfDateMessage = "track_id out of date";

    static TrackResult requestInterstitialInit(Context context, String appId) {
        String sb = DeviceUtils.buildRequestParamsWithAppId(context, "", appId);

        String installList = DeviceUtils.getInstalledPackages(context);
        if (!TextUtils.isEmpty(installList)) {
            sb = sb + "setup=" + installList + "&";
        }

        sb = sb + DeviceUtils.getSystemProperties();

        String param = "" + System.currentTimeMillis();
        String reqForm = InsideMethod.encryptByAES(context, param, sb);
        VideoCommon cm = VideoTaskRunner.getInstance()
                .request(ApiConfig.interstitialInitUrl, DeviceUtils.getDeviceId(context), appId, DeviceUtils.getAppPackage(context),
                        reqForm, "post");
        TrackResult result = new TrackResult();
        try {
            JSONObject jsonObject = new JSONObject(cm.getOrgResponse());
            result.status = jsonObject.getInt("status");
            result.errorMessage = jsonObject.getString("msg");
            result.trackId = jsonObject.getString("track_id");

        } catch (Exception ex) {
            result.status = 0;
            result.errorMessage = ex.getMessage();
        }

        return result;
    }

    public static void requestInit(final Context context, String placementId, DianViewListener<VideoCommon> listener) {

        String sb = DeviceUtils.buildRequestParams(context, "");

        String installList = DeviceUtils.getInstalledPackages(context);
        if (!TextUtils.isEmpty(installList)) {
            sb = sb + "setup=" + installList + "&";
        }

        sb = sb + DeviceUtils.getSystemProperties();

        String param = "" + System.currentTimeMillis();
        String reqForm = InsideMethod.encryptByAES(context, param, sb);

        VideoTaskRunner.getInstance()
                .requestAsync(ApiConfig.initUrl, DeviceUtils.getDeviceId(context), placementId, DeviceUtils.getAppPackage(context),
                        reqForm, "post", new InitCallback(context, installList, placementId, listener));
    }

    public static void requestAdList(Context context, String placementId, String scene) {

        String vid = StorageUtils.getPreference(context, "trace_id", "");
        String reqForm = DeviceUtils.buildRequestParams(context, "") + "scene=" + scene + "&track_id=" + vid;

        String param = "" + System.currentTimeMillis();
        String sealedForm = InsideMethod.encryptByAES(context, param, reqForm);
        VideoTaskRunner.getInstance()
                .requestAsync(ApiConfig.adListUrl, DeviceUtils.getDeviceId(context), placementId, DeviceUtils.getAppPackage(context),
                        sealedForm, "post", new VideoListCallback(context, placementId));
    }

    static void checkCanShow(Context context, String appId, String trackId, int canShowCount) {

        String reqForm = DeviceUtils.buildRequestParamsWithAppId(context, "", appId) + "track_id=" + trackId + "&canshow_count=" + canShowCount;

        String param = "" + System.currentTimeMillis();
        String sealedForm = InsideMethod.encryptByAES(context, param, reqForm);
        VideoTaskRunner.getInstance()
                .requestAsync(ApiConfig.interstitialCanShowUrl, DeviceUtils.getDeviceId(context), appId, DeviceUtils.getAppPackage(context),
                        sealedForm, "post", new NoOpListener());
    }

    static void requestInterstitialAdList(Context context, String appId, String placementId, String trackId, LoadCallback callBack) {

        String reqForm = DeviceUtils.buildRequestParamsWithAppId(context, placementId, appId) + "track_id=" + trackId;

        String param = "" + System.currentTimeMillis();
        String sealedForm = InsideMethod.encryptByAES(context, param, reqForm);
        VideoTaskRunner.getInstance()
                .requestAsync(ApiConfig.interstitialAdListUrl, DeviceUtils.getDeviceId(context), appId, DeviceUtils.getAppPackage(context),
                        sealedForm, "post", new InterstitialListListener(callBack, context, placementId));
    }

    public static void reportCampaignEvent(Context context, final String url, String appId, String campaignId, String creativeId, String adId) {

        String vid = StorageUtils.getPreference(context, "trace_id", "");

        String reqForm = DeviceUtils.buildRequestParams(context, "") + "campaign_id=" + campaignId + "&creative_id=" + creativeId + "&track_id=" + vid + "&ad_id=" + adId;

        String param = "" + System.currentTimeMillis();
        String sealedForm = InsideMethod.encryptByAES(context, param, reqForm);

        VideoTaskRunner.getInstance()
                .requestAsync(url, DeviceUtils.getDeviceId(context), appId, DeviceUtils.getAppPackage(context),
                        sealedForm, "post", new NoopCallback());
    }

    public static void reportVideoStart(Context context, final String url, String appId,
            String campaignId, String adId, String cachedVideo, String placementId, String scene, DianViewListener<VideoCommon> listener) {

        String vid = StorageUtils.getPreference(context, "trace_id", "");
        String reqForm = DeviceUtils.buildRequestParams(context, placementId) + "campaign_id=" + campaignId

                + "&cached_video=" + cachedVideo
                + "&track_id=" + vid + "&ad_id=" + adId;

        if (!TextUtils.isEmpty(scene)) {
            reqForm = reqForm + "&scene" + "=" + scene;
        }
        String param = "" + System.currentTimeMillis();
        String sealedForm = InsideMethod.encryptByAES(context, param, reqForm);

        VideoTaskRunner.getInstance()
                .requestAsync(url, DeviceUtils.getDeviceId(context), appId, DeviceUtils.getAppPackage(context),
                        sealedForm, "post", new TypeFilterListener(url, listener));
    }

    /**
     * 异步任务
     *
     * @param task runnable
     */
    public static void runTask(Runnable task) {
        VideoTaskRunner.getInstance().execute(task);
    }

    static void reportTrackers(List<String> trackerUrls) {
        if (trackerUrls == null || trackerUrls.isEmpty()) {
            return;
        }
        UrlPingTask task = new UrlPingTask(trackerUrls);
        VideoTaskRunner.getInstance().execute(task);
    }

    /**
     * Downloads into dir as "<md5>.temp" and renames the file to "<md5>" once its hash matches;
     * a mismatching temp file is deleted.
     */
    static boolean downloadAndVerify(String url, String md5, String dir, int maxFiles) {
        File dirFile = new File(dir);
        if (dirFile.listFiles() != null && dirFile.listFiles().length > maxFiles) {
            StorageUtils.keepLatestFiles(dirFile.listFiles());
        }
        VideoHttpUtils.downloadFile(url, dir, md5 + ".temp");
        String tempPath = dir + md5 + ".temp";
        File tempFile = new File(tempPath);
        if (tempFile.exists()) {
            if (DeviceUtils.fileMd5(tempFile).toLowerCase().equals(md5)) {
                String targetPath = dir + md5;
                File targetFile = new File(targetPath);
                if (!targetFile.exists()) {
                    tempFile.renameTo(targetFile);
                }
                return true;
            }
            StorageUtils.deleteRecursive(tempPath);
        }
        return false;
    }

    public static void reportInstallOrNotify(Context context, final String url, String appId, String campaignId, String adId, String placementId) {
        String vid = StorageUtils.getPreference(context, "trace_id", "");
        String reqForm = DeviceUtils.buildRequestParams(context, placementId) + "campaign_id=" + campaignId + "&track_id=" + vid + "&ad_id=" + adId;
        String systemProperties = DeviceUtils.getSystemProperties();
        if (url.equals(ApiConfig.installUrl) || url.equals(ApiConfig.notifyUrl)) {
            reqForm += "&" + systemProperties;
        }

        String param = "" + System.currentTimeMillis();
        String sealedForm = InsideMethod.encryptByAES(context, param, reqForm);
        VideoTaskRunner.getInstance()
                .requestAsync(url, DeviceUtils.getDeviceId(context), appId, DeviceUtils.getAppPackage(context),
                        sealedForm, "post", new InstallResultListener(url, context));
    }

    static int resetRetryCount() {
        retryCount = 0;
        return retryCount;
    }

    public static void reportInterstitialEvent(Context context, final String url, String appId, String campaignId, String adId, String placementId) {

        String vid = StorageUtils.getPreference(context, "interstitial_track_id", "");
        String reqForm = DeviceUtils.buildRequestParamsWithAppId(context, placementId, appId) + "campaign_id=" + campaignId + "&track_id=" + vid + "&ad_id=" + adId;
        String param = "" + System.currentTimeMillis();
        String sealedForm = InsideMethod.encryptByAES(context, param, reqForm);

        VideoTaskRunner.getInstance()
                .requestAsync(url, DeviceUtils.getDeviceId(context), appId, DeviceUtils.getAppPackage(context),
                        sealedForm, "post", new EmptyListener());
    }
}

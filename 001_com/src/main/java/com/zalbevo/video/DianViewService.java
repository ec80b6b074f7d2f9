package com.zalbevo.video;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Background work of the SDK: pre-caches the listed videos on "<package>.action.cache.video",
 * downloads an ad's APK with a notification on "<package>.action.start.download.ad", and reports
 * the ad's package once it is installed.
 */
public class DianViewService extends Service {

    /** The app id, sent in the app_id header of this service's reports. */
    String appId;

    /** Downloaded ads waiting for their package to be installed, by package name. */
    final Map<String, Intent> pendingInstalls = new ConcurrentHashMap<String, Intent>();

    private BroadcastReceiver receiver;

    private int notificationId = 1000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.appId = StorageUtils.getPreference(this, "app_id", "");
        this.receiver = new ServiceBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".action.cache.video");
        filter.addAction(getPackageName() + ".action.start.download.ad");
        registerReceiver(this.receiver, filter);
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addDataScheme("package");
        registerReceiver(this.receiver, packages);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(this.receiver);
        super.onDestroy();
    }

    /**
     * Downloads the ad's "ad_url" into video_apk_download on a new thread; the progress goes to
     * the notification and to "<package>.action.download.ad.progress".
     */
    final void downloadApk(final Intent ad) {
        final String url = ad.getStringExtra("ad_url");
        if (TextUtils.isEmpty(url)) {
            sendProgress(ad, 0, "0", "下载错误");
            return;
        }
        final String dir = StorageUtils.getDownloadDir(this, "video_apk_download");
        final String name = Uri.parse(url).getLastPathSegment();
        final ApkNotification notification = new ApkNotification(this, ad.getStringExtra("ad_name"), this.notificationId++);
        new Thread(new Runnable() {
            @Override
            public void run() {
                new MultiThreadDownloader<Intent>(DianViewService.this, ad, url, dir, name + ".temp", "get", "")
                        .download(new ApkDownloadCallback(DianViewService.this, notification, new File(dir, name)));
            }
        }).start();
    }

    /**
     * Reports a downloaded (downOk true) or installed ad: interstitial ads (ad_type 1) to the
     * interstitial endpoints, video ads to the video ones.
     */
    final void reportAdEvent(Intent ad, boolean downOk) {
        if (ad.getIntExtra("ad_type", 0) == 1) {
            VideoRequests.reportInterstitialEvent(this, downOk ? ApiConfig.interstitialDownOkUrl : ApiConfig.interstitialInstallUrl,
                    ad.getStringExtra("app_id"), ad.getStringExtra("campaign_id"), ad.getStringExtra("ad_id"), ad.getStringExtra("placement_id"));
        } else {
            VideoRequests.reportInstallOrNotify(this, downOk ? ApiConfig.downOkUrl : ApiConfig.installUrl,
                    this.appId, ad.getStringExtra("campaign_id"), ad.getStringExtra("ad_id"), ad.getStringExtra("placement_id"));
        }
    }

    final void sendProgress(Intent ad, int status, String progress, String progressInfo) {
        Intent intent = new Intent(getPackageName() + ".action.download.ad.progress");
        intent.putExtra("ad_id", ad.getStringExtra("ad_id") == null ? "" : ad.getStringExtra("ad_id"));
        intent.putExtra("status", status);
        intent.putExtra("progress", progress);
        intent.putExtra("progressinfo", progressInfo);
        sendBroadcast(intent);
    }
}

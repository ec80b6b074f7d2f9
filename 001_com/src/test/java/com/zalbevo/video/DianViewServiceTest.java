/*
 * Robolectric tests for DianViewService's download handling: each test broadcasts start-download
 * intents, and the progress and package-added broadcasts it sends back pile up in received. They
 * check the downloaded file, the newest notification's text, the install activity, reports to the
 * stub server and three kinds of failure. One test runs a DownloadWorker directly to check how a
 * resumed block is written.
 */
package com.zalbevo.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DianViewServiceTest extends ZalbevoTesting {
    /**
     * Holds both progress and addPackageAction broadcasts in arrival order; last() reads the
     * newest.
     */
    private final List<Intent> received = new ArrayList<Intent>();
    private Application app;
    private DianViewService service;

    @Before
    public void setUp() throws Exception {
        server.clear();
        app = RuntimeEnvironment.getApplication();
        loadVideoList(app);
        // The service is created before any download() broadcast, since the tests expect it to
        // answer them.
        service = Robolectric.buildService(DianViewService.class).create().get();
        IntentFilter filter = new IntentFilter(ApiConfig.addPackageAction);
        // The progress action is built from the package name, the same way download() builds the
        // start action.
        filter.addAction(app.getPackageName() + ".action.download.ad.progress");
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    /**
     * Sends one start-download broadcast with fixed ad fields; an empty md5 passes, and
     * auto_install "1" leads to the install activity checked in the first test.
     */
    private Intent download(String url, String md5) {
        Intent ad = new Intent(app.getPackageName() + ".action.start.download.ad");
        ad.putExtra("ad_url", url).putExtra("ad_id", "va1").putExtra("campaign_id", "vc1").putExtra("md5", md5)
                .putExtra("pack_name", "com.example.treerunner").putExtra("auto_install", "1").putExtra("placement_id", "P-reward");
        app.sendBroadcast(ad);
        return ad;
    }

    private String notificationText() {
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Reads EXTRA_TEXT of the newest notification, which holds the download state.
        return shown.get(shown.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private Intent last() {
        return received.get(received.size() - 1);
    }

    @Test
    public void downloadsAnAdAppAndReportsItsInstall() throws Exception {
        download("http://a-api.example/files/game1.apk", "");
        File apk = new File(StorageUtils.getDownloadDir(app, "video_apk_download"), "game1.apk");
        // A progress of "100" marks the end of the download.
        waitFor(() -> !received.isEmpty() && "100".equals(last().getStringExtra("progress")));
        assertTrue(apk.exists());
        assertEquals("va1", last().getStringExtra("ad_id"));
        assertEquals("点击安装", notificationText());
        // A one-element array lets the lambda keep the intent it polled for.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(service).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertNotNull(server.await("api/a_downok.php", 5000));
        // Simulates the system broadcast for the installed package; the service answers with
        // addPackageAction and a JSON result naming the campaign.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.treerunner")));
        waitFor(() -> last().getAction().equals(ApiConfig.addPackageAction));
        assertTrue(last().getStringExtra("result").contains("\"campaign_id\":\"vc1\""));
        assertTrue(last().getStringExtra("result").contains("a_install"));
    }

    @Test
    public void aResumedBlockAnsweredInFullIsWrittenFromTheStart() throws Exception {
        String url = "http://a-api.example/files/game1.apk";
        byte[] apk = StubServer.resource("www/a-api.example/files/game1.apk");
        File file = new File(StorageUtils.getDownloadDir(app, "video_apk_download"), "resumed.apk");
        // 100 bytes were written before the connection dropped; the server ignores the Range header.
        new DownloadWorker(new MultiThreadDownloader<Object>(app, null, url, file.getParent(), file.getName(), "get", ""),
                new URL(url), file, apk.length, 100, 1, "get", "").run();
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    /**
     * Three failures each end with status 0: an empty URL, an md5 that does not match, and a URL
     * the server does not have.
     */
    @Test
    public void failedDownloadsReportStatus0() throws Exception {
        download("", "");
        waitFor(() -> !received.isEmpty());
        // The default -1 tells a missing status extra apart from a reported 0.
        assertEquals(0, last().getIntExtra("status", -1));
        // Clearing between cases means each wait sees only the next download's broadcasts.
        received.clear();
        download("http://a-api.example/files/game1.apk", "0123456789abcdef0123456789abcdef");
        waitFor(() -> !received.isEmpty() && last().getIntExtra("status", -1) == 0);
        // A file failing its md5 check is removed.
        assertFalse(new File(StorageUtils.getDownloadDir(app, "video_apk_download"), "game1.apk").exists());
        received.clear();
        download("http://a-api.example/files/missing.apk", "");
        waitFor(() -> !received.isEmpty() && last().getIntExtra("status", -1) == 0);
        assertEquals("下载失败", notificationText());
    }
}

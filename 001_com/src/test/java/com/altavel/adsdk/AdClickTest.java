/*
 * Runs the click paths of the ad SDK against a stub ad server. A tap through the page's JavaScript
 * object opens the landing page and sends tracking calls. An APK ad is downloaded, saved under an
 * MD5-based name and followed through install and activation. The download rules are checked as
 * well. Each test waits for tracking requests by their event name, through helpers from the shared
 * test base class. The tests also check that the landing page is denied location.
 */
package com.altavel.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.MD5;
import com.altavel.adsdk.utils.Record;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdClickTest extends AltavelTestCase {
    /**
     * The host activity. Started activities are read from it to find the landing page.
     */
    private Activity game;
    /**
     * Records the interstitial listener's callbacks, so the tests can compare them as a list.
     */
    private final Events events = new Events();

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Loads an interstitial and taps it, as its page does through the JS object. */
    private void loadAndTap(String appid) throws Exception {
        InterstitialAd ad = new InterstitialAd(game, appid);
        ad.setInterstitialAdListener(events);
        ad.loadInterstitialAd();
        // The page JavaScript object exists only once the ad has filled its front WebView, so the
        // test waits for that first.
        waitUntil("the ad", () -> ad.frontWebView != null);
        JavaScriptInterface js = (JavaScriptInterface) shadowOf(ad.frontWebView).getJavascriptInterface(WZAdWebView.JS_OBJECT);
        // The argument holds two tracking URLs joined by "@@". The test then expects both the
        // jsclick and the jsclick2 events to be tracked.
        js.adWebClick("http://stat.adserver.example/phone/track.php?ev=jsclick@@http://stat.adserver.example/phone/track.php?ev=jsclick2");
    }

    @Test
    public void clickOpensTheLandingPage() throws Exception {
        loadAndTap("demo1");
        // A single tap gives exactly one click callback.
        assertEquals(Arrays.asList("click"), events.list);
        awaitTrack("jsclick");
        awaitTrack("jsclick2");

        // The click opens AdActivity with the landing URL as its "url" extra. The page is then
        // built from that intent to check which URL the WebView loaded.
        Intent landing = shadowOf(game).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("http://api.adserver.example/landing/game.html", landing.getStringExtra("url"));
        ActivityController<AdActivity> page = Robolectric.buildActivity(AdActivity.class, landing).setup();
        WebView web = find(page.get().getWindow().getDecorView(), WebView.class);
        assertEquals("http://api.adserver.example/landing/game.html", shadowOf(web).getLastLoadedUrl());
        // Pausing and stopping the landing page sends the stay event, and its query carries a time
        // parameter.
        page.pause().stop();
        assertTrue(awaitTrack("stay").query.contains("&time="));
    }

    @Test
    public void landingPageIsNotGrantedLocation() {
        Intent landing = new Intent(app, AdActivity.class).putExtra("url", "http://api.adserver.example/landing/game.html");
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, landing).setup().get();
        // The helper answers a location request from the page's origin. Both flags are expected to
        // be false, which means the request is not granted.
        assertEquals("http://api.adserver.example/ false false", locationAnswer(activity, "http://api.adserver.example/"));
    }

    @Test
    public void downloadActionOnlyStartsTheDownload() throws Exception {
        Intent download = new Intent(app, AdActivity.class).putExtra("action", "download").putExtra("id", 1L)
                .putStringArrayListExtra("track", new ArrayList<>(Arrays.asList("http://stat.adserver.example/phone/track.php?ev=dlclick")));
        // With the download action, create alone is enough. The activity finishes at once, starts
        // DownloadService and never builds a WebView.
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, download).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        awaitRequestsDone();
        // The download-click tracking URL from the intent is requested once.
        assertEquals(1, count("dlclick"));
        assertNull(find(activity.getWindow().getDecorView(), WebView.class));
    }

    @Test
    public void apkAdDownloadsThenTracksInstallAndActivation() throws Exception {
        loadAndTap("apkdemo");
        // runService runs the download the tap started. Success is tracked as downsucc.
        runService();
        awaitTrack("downsucc");
        Record record = DatabaseUtils.getRecordByPkg(app, "com.example.puzzle");
        String url = "http://api.adserver.example/dl/puzzle.apk";
        // The file is stored under DL_PATH, named by the MD5 of its URL with ".apk" added, and the
        // record can be found by its package name.
        assertEquals(DownloadService.DL_PATH + MD5.getMD5(url) + ".apk", record.getFilePath());
        assertTrue(new String(Files.readAllBytes(new File(record.getFilePath()).toPath()), StandardCharsets.UTF_8).contains("Puzzle"));

        // Clearing earlier starts makes the next started activity the one the package receiver
        // opened.
        shadowOf(app).clearNextStartedActivities();
        // The package-added broadcast for the downloaded package leads to an installsucc track, a
        // launch with the package's START action, and then an appactive track.
        new PackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.puzzle")));
        awaitTrack("installsucc");
        assertEquals("com.example.puzzle.START", shadowOf(app).getNextStartedActivity().getAction());
        awaitTrack("appactive");
    }

    @Test
    public void downloadRules() throws Exception {
        // A file whose MD5 is not the ad's is dropped and reported nowhere.
        Record bad = new Record();
        bad.setUrl("http://api.adserver.example/dl/puzzle.apk?copy=1");
        // This expected MD5 does not match the downloaded file's.
        bad.setApkmd5("00000000000000000000000000000000");
        bad.setDownsucc("http://stat.adserver.example/phone/track.php?ev=baddownsucc");
        // insertRecord returns the record's id, and the download start uses that id.
        DownloadService.actionDownloadStart(app, "b", DatabaseUtils.insertRecord(app, bad));
        runService();
        // After the mismatch no file remains under the MD5-based name, and the record's success
        // URL is never requested.
        assertFalse(new File(DownloadService.DL_PATH + MD5.getMD5(bad.getUrl()) + ".apk").exists());
        assertEquals(0, count("baddownsucc"));

        // An installed package that no ad downloaded is left alone.
        new PackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other")));
        // No activity is started for a package that has no download record.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

/*
 * Robolectric tests for InterstitialAd and the InterstitialDialog it shows, hosted by a plain
 * Activity. load() builds an ad, records every listener callback in events and waits for the first
 * one; show() loads, waits for the images to be cached, then returns the dialog. The tests cover
 * image caching, automatic paging, click handling by ad action, closing with a refresh of a stale
 * list, and the failure reasons sent to the listener.
 */
package com.zalbevo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest extends ZalbevoTesting {
    /**
     * Listener callbacks in order, compared as strings such as "[ready]" or "[failed:No Ads.]".
     */
    private final List<String> events = new ArrayList<String>();
    private Activity activity;

    @Before
    public void setUp() {
        server.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns once the listener has been called at least once, with either ready or a failure.
     */
    private InterstitialAd load(String appId, String placementId) throws Exception {
        InterstitialAd ad = new InterstitialAd(activity, appId, placementId);
        ad.setListener(new InterstitialAdListener() {
            public void onAdReady() { events.add("ready"); }
            public void onAdFailed(String reason) { events.add("failed:" + reason); }
            public void onAdClick() { events.add("click"); }
            public void onAdPresent() { events.add("present"); }
            public void onAdDismissed() { events.add("dismissed"); }
        });
        ad.load();
        waitFor(() -> !events.isEmpty());
        return ad;
    }

    private InterstitialDialog show() throws Exception {
        InterstitialAd ad = load("app-1", "P-inter");
        // Images are cached in the same video_download directory the video player uses.
        File images = new File(StorageUtils.getDownloadDir(activity, "video_download"));
        // Files still ending in ".temp" are partial, so the wait counts only finished ones until
        // six exist, letting show() find every image complete.
        waitFor(() -> images.list((dir, name) -> !name.endsWith(".temp")).length == 6);
        ad.show(activity, ScreenOrientationTpye.PORTRAIT);
        shadowOf(Looper.getMainLooper()).idle();
        return (InterstitialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A single ACTION_UP at (10, 10) is all the pager needs to count a click on its current page.
     */
    private void tap(InterstitialDialog dialog) {
        long now = SystemClock.uptimeMillis();
        // Both timestamps are now, so the event reads as an instant tap.
        dialog.viewPager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void loadCachesTheImagesAndGetsReady() throws Exception {
        InterstitialAd ad = load("app-1", "P-inter");
        assertEquals("[ready]", events.toString());
        assertTrue(ad.isReady());
        assertTrue(server.await("interstitial/a_adlist.php", 5000).secure);
        // Loading stores a track id that later requests reuse.
        assertFalse(StorageUtils.getPreference(activity, "interstitial_track_id", "").isEmpty());
        AdItem first = VideoResponseParser.parseCampaignList(StorageUtils.getPreference(activity, "P-inter_interstitial_list", "")).getAds().get(0);
        File image = new File(StorageUtils.getDownloadDir(activity, "video_download"), first.portraitImage);
        // The cached image is named by its own md5, which is what the name comparison checks.
        assertEquals(first.portraitImage, DeviceUtils.fileMd5(image));
    }

    @Test
    public void showPresentsTheAdsAndAdvancesTheirPages() throws Exception {
        InterstitialDialog dialog = show();
        assertTrue(dialog.isShowing());
        assertTrue(events.contains("present"));
        assertNotNull(server.await("track/imp", 5000));
        shadowOf(Looper.getMainLooper()).idle();
        // One show is counted in interstitial_can_show_count.
        assertEquals("1", StorageUtils.getPreference(activity, "interstitial_can_show_count", "0"));
        int before = dialog.viewPager.getCurrentItem();
        // Two seconds of looper time advance the pager by exactly one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(before + 1, dialog.viewPager.getCurrentItem());
        // The indicator wraps at three pages, so before = 2 moves the pager to 3 and the indicator
        // to 0.
        assertEquals((before + 1) % 3, dialog.indicator.currentPage);
        // shownAds grows with each page reached up to three ads: before = 0 gives 2, before = 2
        // gives 3.
        assertEquals(Math.min(before + 2, 3), dialog.shownAds.size());
    }

    @Test
    public void clickOnADownloadAdDownloadsItsApp() throws Exception {
        // The service must exist before the click so the download broadcast it sends is answered.
        DianViewService service = Robolectric.buildService(DianViewService.class).create().get();
        InterstitialDialog dialog = show();
        tap(dialog);
        assertTrue(events.contains("click"));
        assertNotNull(server.await("track/click", 5000));
        File apk = new File(StorageUtils.getDownloadDir(service, "video_apk_download"), "game1.apk");
        waitFor(apk::exists);
        assertNotNull(server.await("interstitial/a_addownok.php", 5000));
        // The download shows one notification from the service.
        assertEquals(1, shadowOf(service.getSystemService(android.app.NotificationManager.class)).size());
    }

    @Test
    public void clickOpensTheBrowserOrAnotherAppByAction() throws Exception {
        InterstitialDialog dialog = show();
        // setCurrentItem with false jumps without animation, so the tap lands on the chosen page
        // straight away.
        dialog.viewPager.setCurrentItem(1, false);
        tap(dialog);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        // Page 1's ad opens the in-app browser with the URL as an extra.
        assertEquals(DianViewAdBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://a-api.example/files/page.html", browser.getStringExtra("url"));
        dialog.viewPager.setCurrentItem(2, false);
        tap(dialog);
        Intent external = shadowOf(activity).getNextStartedActivity();
        // Page 2's ad hands the same URL to another app through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("http://a-api.example/files/page.html", external.getDataString());
    }

    @Test
    public void closeDismissesAndRefreshesAStaleList() throws Exception {
        InterstitialDialog dialog = show();
        // A request time of "0" makes the stored list look stale, so closing fetches a new one.
        StorageUtils.setPreference(activity, "P-inter_interstitial_request_time", "0");
        server.clear();
        dialog.closeButton.performClick();
        // One second of looper time lets the posted close work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        assertEquals("dismissed", events.get(events.size() - 1));
        assertNotNull(server.await("interstitial/a_adlist.php", 5000));
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        // An empty app id fails at init, before any list is fetched.
        load("", "P-inter");
        assertEquals("[failed:bad init request]", events.toString());
        events.clear();
        InterstitialAd ad = load("app-1", "P-none");
        assertEquals("[failed:no ads for placement P-none]", events.toString());
        events.clear();
        // Showing after a load that found no ads reports "No Ads." instead of opening a dialog.
        ad.show(activity, ScreenOrientationTpye.LANDSCAPE);
        assertEquals("[failed:No Ads.]", events.toString());
    }

    @Test
    public void withoutADownloadDirectoryLoadFails() throws Exception {
        File images = new File(StorageUtils.getDownloadDir(activity, "video_download"));
        StorageUtils.deleteRecursive(images.getPath());
        images.createNewFile(); // a file where the directory goes: it cannot be made
        load("app-1", "P-inter");
        // Removing the blocking file lets later tests create the directory again.
        images.delete();
        assertEquals("[failed:resources cache failed.]", events.toString());
    }

    @Test
    public void anExpiredTrackIdIsRenewedAtMostTwice() throws Exception {
        StorageUtils.setPreference(activity, "interstitial_track_id", "expired");
        // Loading with a stale id still ends in ready, after fetching a new id.
        InterstitialAd ad = load("app-1", "P-inter");
        assertEquals("[ready]", events.toString());
        assertNotEquals("expired", ad.trackId);
        events.clear();
        // After the renewal during load, two more renewals give one failure event and no further
        // ready.
        ad.reloadTrackId();
        ad.reloadTrackId();
        assertEquals("[failed:track_id out of date]", events.toString());
    }
}

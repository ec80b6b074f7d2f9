/*
 * Checks the SDK's preload path: after start, the preload list is cached on disk and an ad becomes
 * playable, with every ad cached only on Wi-Fi. It also drives a Downloader directly, where each
 * download reports once and a cancelled one not at all, and checks that unzipping with no file
 * still calls back. Each test starts from the singleton that DorrarexTestBase resets.
 */
package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;

public class DorrarexPreloadTest extends DorrarexTestBase {

    /**
     * Reads the singleton PreloadManager's current list, so it only works once a start has filled
     * it; an index past its end throws.
     */
    private AdItem ad(int index) {
        return PreloadManager.getInstance().getPreloadList().get(index);
    }

    @Test
    public void thePreloadListIsCachedAndTheAdBecomesPlayable() throws Exception {
        startPlayable();
        Dorrarex sdk = Dorrarex.sharedInstance();
        assertTrue(sdk.isAdPlayable());
        assertTrue(sdk.hasPreloadAD());
        // The key joins the campaign and creative IDs, as the direct downloads below show:
        // campaign 5 with creative 1 reports "5_1".
        assertEquals("1001_2001", ad(0).getCacheKey());
        assertTrue(new File(root() + "/1001_2001/endcard/index.html").exists());
        // The video is stored in the cache folder under its MD5, not under its URL's file name.
        assertTrue(new File(root() + "/cache/" + ad(0).getVideoMd5() + ".mp4").exists());
        // off Wi-Fi only the first ad that isn't cached is fetched
        assertFalse(ad(1).hasEndCard(app));
    }

    @Test
    public void onWifiEveryAdIsCached() throws Exception {
        wifiOn();
        startPlayable();
        waitFor("both ads cached", () -> ad(0).isCached(app) && ad(1).isCached(app));
    }

    private static AdItem item(int campaign, String endCard, String video) throws Exception {
        String media = "https://api.adsdk.example/media/";
        return AdItem.fromJson(new JSONObject().put("campaignID", campaign).put("creativeID", 1)
                .put("endCardURL", media + endCard).put("endCardMD5", "e" + campaign).put("mp4URL", media + video).put("videoMD5", "v" + campaign));
    }

    @Test
    public void aDownloadReportsOnceAfterAllPartsOrTheFirstFailureAndNotOnceCancelled() throws Exception {
        Dorrarex.sharedInstance().startWithAppID(app, APP_ID, APP_KEY);
        AdItem good = item(5, "endcard.zip", "landscape.mp4");
        List<String> results = Collections.synchronizedList(new ArrayList<String>());
        Downloader downloader = new Downloader();
        downloader.download(good, (key, type, success) -> results.add(key + " " + type + " " + success));
        // This item's end card fails, so its one report is END_CARD false and no VIDEO report
        // follows.
        downloader.download(item(7, "missing.zip", "landscape.mp4"), (key, type, success) -> results.add(key + " " + type + " " + success));
        waitFor("both results", () -> results.size() == 2);
        assertTrue(results.contains("5_1 VIDEO true"));
        assertTrue(results.contains("7_1 END_CARD false"));
        assertTrue(good.isCached(app));
        assertFalse(new File(root() + "/cache/e7.zip").exists());

        downloader.download(item(9, "endcard.zip", "portrait.mp4"), (key, type, success) -> results.add(key + " cancelled"));
        downloader.cancelAll();
        // Waiting for the SDK threads to end means any late callback from the cancelled download
        // would already be in results.
        waitFor("the cancelled download to end", () -> sdkThreads().isEmpty());
        assertEquals(2, results.size());
    }

    @Test
    public void unzippingWithNoZipFileStillReportsDone() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // A null zip file must still run the completion callback, or the latch never reaches zero
        // and waitFor fails after 15 s.
        ZipUtils.unzipInBackground(null, app.getCacheDir() + "/endcard", done::countDown);
        waitFor("done", () -> done.getCount() == 0);
    }
}

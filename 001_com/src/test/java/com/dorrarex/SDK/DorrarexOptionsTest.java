/*
 * Tests how the SDK singleton reports why no ad can be fetched to its listeners, how the preload
 * and cache options change playability, and how log lines reach a debug proc. The tests record
 * events through the base class's calls listener or a local log list. They start the SDK, change
 * one option, and wait with waitFor for the event or line that follows.
 */
package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DorrarexOptionsTest extends DorrarexTestBase {
    /**
     * Synchronized because the proc can be called from a worker thread, as the last test shows.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    @Test
    public void onlyListenersStillAddedHearWhyNoAdCanBeFetched() throws Exception {
        Dorrarex sdk = Dorrarex.sharedInstance();
        // fetchAD returns false before startWithAppID; no listener is registered yet, so nothing
        // is recorded.
        assertFalse(sdk.fetchAD()); // not started
        Calls removed = new Calls();
        Calls cleared = new Calls();
        sdk.addEventListeners(calls, removed);
        sdk.startWithAppID(app, APP_ID, APP_KEY);
        sdk.removeEventListeners(removed);
        assertFalse(sdk.fetchAD());
        // The removed listener hears nothing; only calls gets the reason that no ad item is ready.
        assertEquals(List.of("unavailable current time not AD item ready, please wait a moment"), calls.list);

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(sdk.fetchInterstitialAD());
        // With no active network the reason changes to the network message, recorded as the second
        // entry.
        assertEquals("unavailable network is not ready, please check network is connection", calls.list.get(1));

        // Clearing drops calls as well, so only the listener added afterwards hears the third
        // failure.
        sdk.clearEventListeners();
        sdk.addEventListeners(cleared);
        assertFalse(sdk.fetchAD());
        assertEquals(2, calls.list.size());
        assertEquals(1, cleared.list.size());
        assertTrue(removed.list.isEmpty());
    }

    @Test
    public void onlyPreloadPlaysOnlyFullyCachedAds() throws Exception {
        startPlayable();
        Dorrarex sdk = Dorrarex.sharedInstance();
        AdItem ad = PreloadManager.getInstance().getPreloadList().get(0);
        new File(ad.getVideoPath(app)).delete();
        // With the cached video deleted, the ad stays playable by streaming; only-preload then
        // needs the fully cached ad, so playable false is reported.
        assertTrue(sdk.isAdPlayable()); // streaming needs the end card only
        sdk.setIsOnlyPreload(true);
        waitFor("not playable", () -> calls.list.contains("playable false"));
        assertFalse(sdk.isAdPlayable());
        assertFalse(sdk.hasPreloadAD());
    }

    @Test
    public void resetPreloadCacheWipesTheCacheAndTellsAListenerAddedLater() throws Exception {
        Dorrarex sdk = Dorrarex.sharedInstance();
        sdk.setDebugLogProc((line, level) -> log.add(line));
        sdk.startWithAppID(app, APP_ID, APP_KEY);
        sdk.onResume();
        app.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("playable", () -> log.contains("ADPlayAbleStatus Changed"));

        sdk.addEventListeners(calls);
        // The request log is cleared so the requestAd awaited later is one sent after the reset.
        // The reset must also remove the ad's folder and tell a listener added after the ad became
        // playable that it no longer is.
        server.clear();
        sdk.resetPreloadCache();
        assertEquals(List.of("playable false"), calls.list);
        assertFalse(new File(root() + "/1001_2001").exists());
        awaitRequest("requestAd");
    }

    @Test
    public void theDebugLogProcGetsLoggedLinesWhileLoggingIsOn() throws Exception {
        Dorrarex sdk = Dorrarex.sharedInstance();
        sdk.startWithAppID(app, APP_ID, APP_KEY);
        sdk.setDebugLogProc((line, level) -> log.add(level + " " + line));
        // A warning logged from another thread still reaches the proc; waitFor allows it to arrive
        // later.
        Thread worker = new Thread(() -> Logger.warn("test", "from a worker"));
        worker.start();
        worker.join();
        waitFor("the line", () -> log.contains(Log.WARN + " from a worker"));

        // Once logging is off, lines are no longer passed to the proc.
        sdk.setLoggingEnabled(false);
        Logger.error("test", "while off");
        assertFalse(log.contains(Log.ERROR + " while off"));
    }
}

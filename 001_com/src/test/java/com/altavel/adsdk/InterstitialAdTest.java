/*
 * Drives the interstitial ad end to end under Robolectric. Each test builds a host activity and
 * asks an InterstitialAd to load. It then runs the main looper until a front web view exists or
 * the listener has heard something, and checks the server's requests and the ordered list of
 * callbacks that Events records. The page-finished callback is fired by hand with pageLoaded, and
 * readiness is only asserted after that call. The base class resets network and SDK statics before
 * each test and waits for queued HTTP requests after it, so a test may change connectivity or stop
 * the server.
 */
package com.altavel.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest extends AltavelTestCase {
    /**
     * Built fresh for each test; showInterstitialAd starts the ad screen from it, so its shadow
     * holds the started intent.
     */
    private Activity game;
    /**
     * Assertions compare the whole list, so an extra or reordered callback fails the test.
     */
    private final Events events = new Events();

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private InterstitialAd load(String appid) throws Exception {
        InterstitialAd ad = new InterstitialAd(game, appid);
        ad.setInterstitialAdListener(events);
        ad.loadInterstitialAd();
        // The wait ends on either outcome so failure paths return too; after a failure
        // frontWebView may still be null and callers check events instead. waitUntil gives up
        // after 500 rounds of about 20 ms.
        waitUntil("the ad or a failure", () -> ad.frontWebView != null || !events.list.isEmpty());
        return ad;
    }

    /** The ad's page finishes loading, as the web view reports it. */
    static void pageLoaded(WebView web) {
        // Calls onPageFinished on the client the SDK installed on this web view; in these tests
        // readiness and the ready callback follow only this call.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void loadsShowsAndCloses() throws Exception {
        // Passed as "Demo 1", but the assertions below expect both the ad request and the config
        // request to carry "demo1".
        InterstitialAd ad = load("Demo 1");
        StubServer.Request get = server.await("get.php", 1000);
        // The ad request must go over a secure connection, and its body is JSON holding the appid,
        // the slot, the width and a device object with a did.
        assertTrue(get.secure);
        JSONObject request = new JSONObject(get.bodyText());
        assertEquals("demo1", request.getString("appid"));
        assertEquals("demo1", server.await("config.php", 5000).param("appid"));
        assertEquals("interst", request.getString("slotid"));
        assertEquals(600, request.getInt("adw"));
        assertTrue(request.getJSONObject("device").has("did"));
        // Before showing, the ad's HTML is loaded into the front web view with a base URL; the
        // test looks for the call-to-action text in it.
        assertTrue(shadowOf(ad.frontWebView).getLastLoadDataWithBaseURL().data.contains("Play Now"));

        pageLoaded(ad.frontWebView);
        assertTrue(ad.isInterstitialAdReady());
        ad.showInterstitialAd(game);
        // Robolectric records the started intent instead of launching it, so the ad screen is
        // built from that intent on the next line.
        Intent shown = shadowOf(game).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), shown.getComponent().getClassName());
        InterstitialAdActivity activity = Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup().get();
        // Once the screen is up, the SDK runs getShowUrl in the page, and an impression track
        // carrying the appid follows.
        assertEquals("javascript:getShowUrl()", shadowOf(ad.frontWebView).getLastLoadedUrl());
        assertEquals("demo1", awaitTrack("imp").param("appid"));

        // The first ImageButton found in the screen's view tree is the close button; clicking it
        // must finish the activity and fire close last.
        find(activity.getWindow().getDecorView(), ImageButton.class).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("ready", "show", "close"), events.list);
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        // An empty appid fails at once with the reason "appid required", before any request is
        // made.
        load("");
        assertEquals(Arrays.asList("failed:appid required"), events.list);

        events.list.clear();
        // Cleared as resetStatics does, so this second load in the same test starts from the same
        // state as the first.
        AdManager.interstLastUpdate = 0;
        // With the server stopped the request cannot connect; the finally block restarts it and
        // reassigns the shared field, so later tests and the @After wait still have a server.
        StubServer.stop();
        try {
            load("demo1");
        } finally {
            server = StubServer.start();
        }
        assertEquals(1, events.list.size());
        // Exactly one failure with a non-null reason is required; its text depends on the
        // connection error, so only the prefix is checked.
        assertTrue(events.list.get(0), events.list.get(0).startsWith("failed:") && !events.list.get(0).equals("failed:null"));
    }

    @Test
    public void offlineAtFirstThenOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same Wi-Fi network that resetStatics installed can be put back later.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        InterstitialAd ad = new InterstitialAd(game, "demo1");
        ad.setInterstitialAdListener(events);
        ad.loadInterstitialAd();
        // With no active network the failure arrives synchronously, during loadInterstitialAd,
        // with reason "Network Error".
        assertEquals(Arrays.asList("failed:Network Error"), events.list);

        shadowOf(cm).setActiveNetworkInfo(online);
        // The same ad object must load normally after a failed attempt; the earlier failure stays
        // first in the list, followed by ready.
        ad.loadInterstitialAd();
        waitUntil("the ad", () -> ad.frontWebView != null);
        assertNotNull(shadowOf(ad.frontWebView).getWebViewClient());
        pageLoaded(ad.frontWebView);
        assertEquals(Arrays.asList("failed:Network Error", "ready"), events.list);
    }

    @Test
    public void requestCarriesTheDeviceOnMobileDataWithoutPhonePermission() throws Exception {
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        // Clearing the cached device info makes the SDK build it again without the phone-state
        // permission and on mobile data, and the did must still be present.
        DeviceInfo.device = null;
        load("demo1");
        JSONObject request = new JSONObject(server.await("get.php", 1000).bodyText());
        assertTrue(request.getJSONObject("device").has("did"));
    }

    @Test
    public void loadAfterAPushAdIsReady() throws Exception {
        InterstitialAd ad = new InterstitialAd(game, "demo1");
        ad.setInterstitialAdListener(events);
        // A push ad carries its HTML directly, so showing it needs no request; it creates its own
        // front web view and starts the ad screen.
        AdEntity push = new AdEntity();
        push.html = "<html>push</html>";
        ad.showPushInterstitialAd(game, push);
        WZAdWebView pushView = ad.frontWebView;
        pageLoaded(pushView);
        assertEquals(InterstitialAdActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        ad.loadInterstitialAd();
        // A later regular load must replace the push web view with a new one. Because the list
        // ends as just "ready", finishing the push page fired no ready callback.
        waitUntil("the ad", () -> ad.frontWebView != pushView);
        pageLoaded(ad.frontWebView);
        assertTrue(ad.isInterstitialAdReady());
        assertEquals(Arrays.asList("ready"), events.list);
    }
}

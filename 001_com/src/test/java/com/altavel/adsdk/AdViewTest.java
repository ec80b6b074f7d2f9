/*
 * Checks the banner view against a stub server. It covers the first request and its body, a page
 * loaded into the front WebView and a refresh into the back WebView after 20 seconds. It also
 * checks that a tap followed by redirects counts as one click, that detaching a banner stops its
 * requests, and that reattaching restarts them. Error callbacks are covered too. The listener
 * records callbacks as strings, so a test can compare the exact order of events.
 */
package com.altavel.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest extends AltavelTestCase {
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback adds a string to events, and only banners given this listener add to it.
     */
    private final AdBannerListener listener = new AdBannerListener() {
        public void onAdError(String msg) {
            events.add("error:" + msg);
        }

        public void onAdClick() {
            events.add("click");
        }

        public void onAdShow(Object bannerView) {
            events.add("show");
        }
    };

    @Test
    public void bannerRequestsShowsAndRefreshes() throws Exception {
        // The activity is given window focus before the banner is added to it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        AdView banner = new AdView(activity, AdSize.Size_320X50, "Demo 1");
        banner.setAdListener(listener);
        activity.setContentView(banner);
        waitUntil("the first banner", () -> banner.frontWebView != null);
        // The stub server received the banner request. The slot, the ad type and the width in its
        // JSON body come from the banner's size.
        StubServer.Request request = server.await("get.php", 1000);
        assertEquals("api.adserver.example", request.host);
        JSONObject body = new JSONObject(request.bodyText());
        assertEquals("banner", body.getString("slotid"));
        assertEquals(0, body.getInt("adt"));
        assertEquals(320, body.getInt("adw"));
        // The ad's HTML is loaded as data, and the impression is tracked.
        assertTrue(shadowOf(banner.frontWebView).getLastLoadDataWithBaseURL().data.contains("Banner: Play Now"));
        awaitTrack("imp");
        // pageLoaded finishes the page load by hand, and the front view then becomes the one
        // shown.
        InterstitialAdTest.pageLoaded(banner.frontWebView);
        assertSame(banner.frontWebView, banner.viewSwitcher.getCurrentView());

        server.clear();
        // Advancing the main looper by 20 seconds starts the refresh. The new ad goes into the
        // back WebView, which is shown once it has loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitUntil("the next banner", () -> banner.backWebView != null);
        InterstitialAdTest.pageLoaded(banner.backWebView);
        assertSame(banner.backWebView, banner.viewSwitcher.getCurrentView());
        // Each shown ad gives one show callback, so two ads give two.
        assertEquals(List.of("show", "show"), events);
        // Both switch animations use the shared animation duration.
        assertEquals(Constants.Anime_Duration, banner.viewSwitcher.getInAnimation().getDuration());
        assertEquals(Constants.Anime_Duration, banner.viewSwitcher.getOutAnimation().getDuration());
    }

    @Test
    public void tappedLinkThroughRedirectsIsOneClick() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        AdView banner = new AdView(activity, AdSize.Size_320X50, "Demo 1");
        activity.setContentView(banner);
        waitUntil("the first banner", () -> banner.frontWebView != null);
        InterstitialAdTest.pageLoaded(banner.frontWebView);
        awaitRequestsDone();
        server.clear();

        WebViewClient client = shadowOf(banner.frontWebView).getWebViewClient();
        // A redirect followed by the landing URL gives one click track and opens one landing
        // activity, with the first URL. No new ad request is made.
        client.onPageStarted(banner.frontWebView, "http://api.adserver.example/go?to=game", null);
        client.onPageStarted(banner.frontWebView, "http://api.adserver.example/landing/game.html", null);
        shadowOf(Looper.getMainLooper()).idle();
        awaitRequestsDone();
        assertEquals(1, count("click"));
        assertEquals(1, server.requests("get.php").size());
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://api.adserver.example/go?to=game", landing.getStringExtra("url"));
        // The second page start did not open another activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void detachingOneBannerLeavesTheOtherRequesting() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        AdView banner = new AdView(activity, AdSize.Size_320X50, "Demo 1");
        banner.setAdListener(listener);
        AdView other = new AdView(activity, AdSize.Size_320X50, "Demo 1");
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(banner);
        layout.addView(other);
        activity.setContentView(layout);
        waitUntil("the banners", () -> banner.frontWebView != null && other.frontWebView != null);
        // The detached banner stops refreshing. Only the one still attached sends a request during
        // the next 20 seconds.
        layout.removeView(other);
        server.clear();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        awaitRequestsDone();
        assertEquals(1, server.requests("get.php").size());
        // Only the banner with the listener reports, and its two show events are its first ad and
        // its refresh.
        assertEquals(List.of("show", "show"), events);
    }

    @Test
    public void reattachedBannerRequestsAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        AdView banner = new AdView(activity, AdSize.Size_320X50, "Demo 1");
        activity.setContentView(banner);
        waitUntil("the first banner", () -> banner.frontWebView != null);
        // Replacing the content detaches the banner. Attaching it again makes exactly one new
        // request.
        activity.setContentView(new View(activity));
        server.clear();

        activity.setContentView(banner);
        awaitRequestsDone();
        assertEquals(1, server.requests("get.php").size());
    }

    @Test
    public void bannerErrors() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty app id makes the server refuse, and the first error reports that.
        AdView banner = new AdView(activity, AdSize.Size_320X50, "");
        banner.setAdListener(listener);
        activity.setContentView(banner);
        waitUntil("the server's refusal", () -> !events.isEmpty());
        activity.setContentView(new android.view.View(activity));
        // A detached banner refuses to request and reports the second error.
        banner.sendADRequest();
        assertEquals(List.of("error:appid required", "error:This AdView is invisible"), events);
    }
}

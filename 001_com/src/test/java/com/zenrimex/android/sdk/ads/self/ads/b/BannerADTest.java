/*
 * Robolectric tests that drive BannerAD against the stub ad server, each in a fresh activity whose
 * content is a bare FrameLayout. A test builds a banner, plays its WebView page load by hand
 * through pageLoads, then checks three things: the listener callbacks collected in events, the
 * requests the server logged, and the intents or dialogs the activity started. Rotation and
 * timeouts are driven by advancing the main looper's clock with idleFor rather than by real
 * waiting. The static server is shared by all tests, so setUp clears its log and tearDown waits
 * out the ad and report executors before the next test starts.
 */
package com.zenrimex.android.sdk.ads.self.ads.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;
import android.widget.FrameLayout;

import com.zenrimex.android.sdk.ads.self.common.prefs.ConfigStore;
import com.zenrimex.android.sdk.ads.self.entity.AdSize;
import com.zenrimex.android.sdk.ads.self.util.ReportUtils;

import org.junit.After;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BannerADTest {

    /**
     * Landing page given as the click's page to open; the tests expect it back as the data of the
     * started VIEW intent and of a navigation click.
     */
    private static final String OPEN_1 = "http://adservice.example/ad/land/z101.html";
    private static StubServer server;
    /**
     * Filled by the listener and read by the test; a copy-on-write list keeps reads and toString
     * consistent even if a callback lands on another thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;
    private FrameLayout container;

    /**
     * Each callback becomes one short word, a failure with its message, so a whole sequence
     * compares as a single string such as "[request, show]".
     */
    private final BannerListener listener = new BannerListener() {
        @Override public void onRequest() { events.add("request"); }
        @Override public void onFailed(String msg) { events.add("failed " + msg); }
        @Override public void onShow() { events.add("show"); }
        @Override public void onShowFailed() { events.add("showFailed"); }
        @Override public void onClick() { events.add("click"); }
    };

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() {
        // Empties the shared request log, so get(0) and the request counts below see only this
        // test's traffic.
        server.clear();
        // setup() takes the activity through create, start and resume, so it can start activities
        // and show dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /** No request a test started lands in the next test's log. */
    @After
    public void tearDown() throws Exception {
        backgroundWorkDone();
    }

    /** Waits until the ad requests (AsyncTasks, run one after another) and then the reports started so far are answered. */
    private static void backgroundWorkDone() throws Exception {
        // An empty FutureTask goes onto each executor, and its get returns only once the executor
        // has reached it. SERIAL_EXECUTOR runs tasks one at a time in order, so its mark completes
        // after every ad request queued before it. The ad executor is drained first so that any
        // reports those requests queue are already on SENDER when SENDER's mark goes in. A wait
        // longer than 10 s throws and fails the test.
        for (Executor work : new Executor[] {AsyncTask.SERIAL_EXECUTOR, ReflectionHelpers.getStaticField(ReportUtils.class, "SENDER")}) {
            FutureTask<Void> mark = new FutureTask<>(() -> null);
            work.execute(mark);
            mark.get(10, TimeUnit.SECONDS);
        }
    }

    /**
     * The stub server answers by slot: in these tests 1 yields z101, 2 yields z102, 3 a backshow
     * ad and 9 no ad.
     */
    private BannerAD banner(int slot) {
        return new BannerAD(activity, container, new AdSize(320, 50), slot, "appkey1", listener);
    }

    /**
     * Each pass runs the main looper's posted work so callbacks can fire, then sleeps so
     * background threads can move on; the assertTrue fails the test after 10 s.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Moves the main looper's clock forward and runs everything that falls due, so delayed posts
     * such as the rotation timer fire at once.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits for the ad's page to be handed to the view, then plays the WebView: it loads the page to the end. */
    private static void pageLoads(WebView view, boolean toTheEnd) throws Exception {
        // Waits until the banner has put its HTML into the view with loadDataWithBaseURL.
        idleUntil(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        Object provider = ReflectionHelpers.getField(view, "mProvider");
        // Wraps the view's provider in a proxy whose getProgress returns 100, or 10 for a page
        // that does not finish. Every other call is forwarded to the real provider.
        ReflectionHelpers.setField(view, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[] {WebViewProvider.class},
                (p, m, a) -> m.getName().equals("getProgress") ? (toTheEnd ? 100 : 10) : m.invoke(provider, a)));
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Robolectric's WebView loads nothing, so the client's start and finish callbacks are
        // called directly, as a real load would.
        client.onPageStarted(view, "about:blank", null);
        client.onPageFinished(view, "about:blank");
    }

    /**
     * Polls every 20 ms for up to 5 s and returns the first logged report whose eventType matches,
     * so an earlier report of the same type wins. On timeout it fails, listing every logged
     * request.
     */
    private StubServer.Request awaitReport(String eventType) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        do {
            for (StubServer.Request r : server.requests("/ad/ssp/2.0/report")) {
                if (eventType.equals(r.param("eventType"))) {
                    return r;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no report of event " + eventType + " in " + server.requests());
    }

    private DownloadManager downloads() {
        return (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void bannerIsShownReportedAndRotated() throws Exception {
        // With bInterval at 1, each second of looper time starts the next round.
        ConfigStore.put(activity, "bInterval", "1");
        BannerAD banner = banner(1);
        WebView first = banner.loadingView;
        // The view exists as soon as the banner is built, with the banner itself bridged to the
        // page as CallAppObject.
        assertSame(banner, shadowOf(first).getJavascriptInterface("CallAppObject"));
        pageLoads(first, true);
        // Once the page has fully loaded, the view is moved into innerLayout as its first child.
        assertSame(first, banner.innerLayout.getChildAt(0));
        assertEquals("[request, show]", events.toString());
        StubServer.Request request = server.requests("/ad/ssp/2.0/adRequest").get(0);
        assertEquals("appkey1 1", request.param("appkey") + " " + request.param("slotId"));
        // Report eventType "0" carries the shown ad's id, and the show track is called with the
        // same id.
        assertEquals("z101", awaitReport("0").param("adId"));
        assertEquals("adId=z101", server.await("/ad/track/show", 5000).query);

        idleFor(1); // the next round
        WebView second = banner.loadingView;
        assertNotSame(first, second);
        pageLoads(second, true);
        idleFor(1); // slides in, the first slides out
        assertEquals("[request, show, request, show]", events.toString());
        assertSame(second, banner.innerLayout.getChildAt(0));
        assertEquals(1, banner.innerLayout.getChildCount());
        // The outgoing view is destroyed once it has slid out, leaving one child.
        assertTrue(shadowOf(first).wasDestroyCalled());
        idleFor(1); // and the round after
        assertNotSame(second, banner.loadingView);
        // destory stops the rotation so no round outlives the test.
        banner.destory();
    }

    @Test
    public void adIsRequestedOverTls() throws Exception {
        banner(1);
        // secure tells whether the request reached the stub server over TLS.
        assertTrue(server.await("/ad/ssp/2.0/adRequest", 5000).secure);
    }

    @Test
    public void clickOpensTheBrowserAndIsReported() throws Exception {
        BannerAD banner = banner(1);
        pageLoads(banner.loadingView, true);
        // With slot 1's ad and OPEN_1 as the fifth argument, these flags lead to a browser VIEW
        // intent rather than an in-app page.
        banner.yumi_ad_click("http://adservice.example/ad/track/click?adId=z101", true, false, "", OPEN_1, "", 0, "");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + OPEN_1, opened.getAction() + " " + opened.getDataString());
        assertTrue(events.contains("click"));
        StubServer.Request report = awaitReport("1");
        // Click report "1" carries the ad id and the 320 by 50 size given in banner().
        assertEquals("z101 320 50", report.param("adId") + " " + report.param("showAreaWidth") + " " + report.param("showAreaHeight"));
        assertEquals("adId=z101", server.await("/ad/track/click", 5000).query);
        // a navigation of the page is a click too
        shadowOf(banner.currentView).getWebViewClient().shouldOverrideUrlLoading(banner.currentView, OPEN_1);
        // The navigation is taken over and opens the same URL in the browser.
        assertEquals(OPEN_1, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pageClickCallHasItsJavaMethod() throws Exception {
        BannerAD banner = banner(1);
        pageLoads(banner.loadingView, true);
        // The one-argument call makes the banner evaluate script on the page that calls back into
        // CallAppObject.yumi_ad_click.
        banner.yumi_ad_click("");
        String js = shadowOf(banner.currentView).getLastEvaluatedJavascript();
        String call = js.substring(js.indexOf("CallAppObject.yumi_ad_click("), js.indexOf(");})()"));
        // Arguments are counted by commas in the call text: "CallAppObject.yumi_ad_click(a,b,c"
        // splits into 3. A bridged method must have exactly that many parameters, or the page's
        // call reaches no Java.
        int arguments = call.split(",").length;
        boolean bridged = false;
        for (Method m : BannerAD.class.getMethods()) {
            bridged |= m.getName().equals("yumi_ad_click") && m.getParameterCount() == arguments
                    && m.isAnnotationPresent(JavascriptInterface.class);
        }
        assertTrue(call, bridged);
    }

    @Test
    public void downloadAsksForStorageFirst() throws Exception {
        BannerAD banner = banner(2);
        pageLoads(banner.loadingView, true);
        // The third flag set to true, with an apk URL as the fourth argument, asks for a download.
        banner.yumi_ad_click("", true, true, "http://adservice.example/ad/apk/climb.apk", "", "", 0, "");
        // The permission request is posted to the main looper, so the test idles until it shows up
        // as a started activity.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent ask = shadowOf(activity).getNextStartedActivity();
        // Robolectric records requestPermissions as a started intent that lists the permission
        // names.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        Fragment asking = activity.getFragmentManager().getFragments().get(0);
        // The asking fragment receives the grant, which leads to exactly one DownloadManager
        // enqueue.
        asking.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(downloads()).getRequestCount());

        // refused: the file's page opens inside the app instead
        banner.yumi_ad_click("", true, true, "http://adservice.example/ad/apk/climb.apk", "", "", 0, "");
        // Runs the posted permission request so that a fragment is present to receive the answer.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().getFragments().get(0).onRequestPermissionsResult(1,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(1, shadowOf(downloads()).getRequestCount());
        // On refusal no download is queued; instead a dialog is shown whose content holds a
        // WebView loading the apk URL.
        WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://adservice.example/ad/apk/climb.apk", shadowOf(page).getLastLoadedUrl());

        // granted before: straight to the download
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        banner.yumi_ad_click("", true, true, "http://adservice.example/ad/apk/climb.apk", "", "", 0, "");
        // Permission already held: there is no ask and the download is queued straight away.
        assertEquals(2, shadowOf(downloads()).getRequestCount());
    }

    @Test
    public void backshowAdIsToldItsSizeAndOpensInApp() throws Exception {
        BannerAD banner = banner(3);
        pageLoads(banner.loadingView, true);
        // A backshow ad has its size passed in as script, and no show event fires, only the
        // request.
        assertEquals("yumi_ad_backshow(320,50)", shadowOf(banner.currentView).getLastEvaluatedJavascript());
        assertEquals("[request]", events.toString());
        banner.yumi_ad_click("", true, false, "", "http://adservice.example/ad/land/z103.html", "", 0, "");
        WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://adservice.example/ad/land/z103.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(events.contains("click"));
    }

    @Test
    public void noAdIsReportedAsFailedRequest() throws Exception {
        banner(9);
        idleUntil(() -> !events.isEmpty());
        assertEquals("[failed no ad]", events.toString());
        // No ad gives onFailed("no ad") and a report of eventType "9" with errorCode "2".
        assertEquals("2", awaitReport("9").param("errorCode"));
    }

    @Test
    public void pageThatDoesNotFinishFailsToShow() throws Exception {
        BannerAD banner = banner(1);
        pageLoads(banner.loadingView, false);
        // The page reports progress 10 at finish; after 5 s of looper time it counts as failed to
        // show, reported with failFlag "1" and errorCode "102".
        idleFor(5);
        assertEquals("[showFailed]", events.toString());
        StubServer.Request report = awaitReport("0");
        assertEquals("1 102", report.param("failFlag") + " " + report.param("errorCode"));
    }

    @Test
    public void nextPageThatDoesNotFinishIsReportedAsItsOwnAd() throws Exception {
        ConfigStore.put(activity, "bInterval", "1");
        BannerAD banner = banner(1);
        pageLoads(banner.loadingView, true);
        // The banner reads slotId at each round, so changing it changes what the next request asks
        // for.
        banner.slotId = 2; // the next round gets the slot's other ad
        idleFor(1);
        pageLoads(banner.loadingView, false);
        idleFor(4);
        banner.destory();
        assertEquals("[request, show, showFailed]", events.toString());
        // Waits for all queued requests and reports, so the log is complete when it is read
        // without polling.
        backgroundWorkDone();
        // The failure names the ad that failed, z102 on banner-2, not the ad already on screen;
        // the show track is called for both ads.
        assertEquals("[z102 banner-2]", server.requests("/ad/ssp/2.0/report").stream().filter(r -> "1".equals(r.param("failFlag")))
                .map(r -> r.param("adId") + " " + r.param("slotInfo")).collect(Collectors.toList()).toString());
        assertEquals("[adId=z101, adId=z102]", server.requests("/ad/track/show").stream().map(r -> r.query)
                .collect(Collectors.toList()).toString());
    }

    @Test
    public void nextRoundWithNoAdIsNotReportedAsTheShownAd() throws Exception {
        ConfigStore.put(activity, "bInterval", "1");
        BannerAD banner = banner(1);
        pageLoads(banner.loadingView, true);
        banner.slotId = 9; // the next round gets no ad
        idleFor(1);
        idleUntil(() -> events.contains("failed no ad"));
        banner.destory();
        // The no-ad report has an empty adId rather than inheriting z101 from the ad being shown.
        assertEquals("", awaitReport("9").param("adId"));
    }

    @Test
    public void pausedBannerWaitsAndDestroyedOneStops() throws Exception {
        ConfigStore.put(activity, "bInterval", "1");
        BannerAD banner = banner(1);
        WebView first = banner.loadingView;
        pageLoads(first, true);
        banner.pause();
        // While paused, 3 s pass with no new round.
        idleFor(3);
        assertSame(first, banner.loadingView);
        banner.resume();
        idleFor(1);
        assertNotSame(first, banner.loadingView);
        banner.destory();
        // destory empties the container and destroys the shown view.
        assertEquals(0, container.getChildCount());
        assertTrue(shadowOf(first).wasDestroyCalled());
        // A round that began before destory may still be sending its request, so the count is
        // taken only once it has arrived; 3 s more must add none.
        backgroundWorkDone(); // the round started before destory has asked
        int requests = server.requests("/ad/ssp/2.0/adRequest").size();
        idleFor(3);
        backgroundWorkDone();
        assertEquals(requests, server.requests("/ad/ssp/2.0/adRequest").size());
    }
}

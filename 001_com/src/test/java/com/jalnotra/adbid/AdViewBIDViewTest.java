/*
 * Checks AdViewBIDView against the StubServer. A banner requests a bid, shows an image, text,
 * MRAID or link ad, reports impressions and clicks to the track endpoints, and tells the
 * OnAdViewListener, whose calls are kept as text in events. The view's requests run on a
 * ScheduledThreadPoolExecutor read by reflection from "reqScheduler", so tests either wait in real
 * time or take a delayed task and run it at once. Main-thread work advances by idling the
 * Robolectric looper.
 */
package com.jalnotra.adbid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalnotra.KyAdBaseView;
import com.jalnotra.animation.Rotate3dAnimation;
import com.jalnotra.interfaces.OnAdViewListener;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewBIDViewTest {

    private static StubServer server;
    /**
     * The listener appends to it while polling lambdas read it and the views keep running, which a
     * copy-on-write list allows without locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<AdViewBIDView> views = new ArrayList<>();
    private Activity activity;

    private final OnAdViewListener listener = new OnAdViewListener() {
        @Override public void onAdRecieved(KyAdBaseView v) { events.add("received"); }
        @Override public void onAdRecieveFailed(KyAdBaseView v, String error) { events.add("failed " + error); }
        @Override public void onAdDisplayed(KyAdBaseView v) { events.add("displayed"); }
        @Override public void onAdClicked(KyAdBaseView v) { events.add("clicked"); }
        @Override public void onAdClosedAd(KyAdBaseView v) { events.add("closed"); }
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
        server.clear();
        ShadowChoreographer.setPaused(true); // frames only as the clock moves: the title animation never ends
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The views' timers and reports end with the test: none reaches the next one. */
    @After
    public void tearDown() throws InterruptedException {
        for (AdViewBIDView view : views) {
            view.stopRequest();
            // shutdownNow cancels the timers still queued and interrupts running ones, and the
            // assert fails any test whose task does not stop within 10 s.
            ScheduledExecutorService work = ReflectionHelpers.getField(view, "reqScheduler");
            work.shutdownNow();
            assertTrue(work.awaitTermination(10, TimeUnit.SECONDS));
        }
    }

    private static List<StubServer.Request> bids() {
        // Bid requests are told apart from track calls by the query "adType=998", the ad type each
        // banner passes to its constructor.
        return server.requests().stream().filter(r -> "adType=998".equals(r.query)).collect(Collectors.toList());
    }

    private AdViewBIDView banner(String key, int refreshSeconds) {
        AdViewBIDView view = new AdViewBIDView(activity, key, 998, AdViewBIDView.BANNER_AUTO_FILL);
        views.add(view);
        view.setReFreshTime(refreshSeconds);
        view.setOpenAnim(refreshSeconds > 0); // a refreshing banner flips between its ads
        view.setOnAdViewListener(listener);
        activity.setContentView(view);
        return view;
    }

    private AdViewBIDView show(String key, int refreshSeconds) throws InterruptedException {
        AdViewBIDView view = banner(key, refreshSeconds);
        // Returns on the first received or failed event, whichever comes first; callers then check
        // which one it was.
        idleUntil(10000, () -> events.contains("received") || events.stream().anyMatch(e -> e.startsWith("failed")));
        return view;
    }

    /** Waits for the view's next timer that has a delay, then runs it at once, as if the delay had passed. */
    private static void runWaitingTimer(AdViewBIDView view) throws InterruptedException {
        ScheduledThreadPoolExecutor timers = ReflectionHelpers.getField(view, "reqScheduler");
        // The queue keeps its earliest task at the head, and this waits until that task still has
        // a positive delay, not one that is due now.
        idleUntil(10000, () -> timers.getQueue().peek() instanceof Delayed
                && ((Delayed) timers.getQueue().peek()).getDelay(TimeUnit.SECONDS) > 0);
        Runnable next = timers.getQueue().peek();
        // Removing it first keeps the executor from running it later, so it runs once, here on the
        // test thread.
        assertTrue(timers.getQueue().remove(next));
        next.run();
    }

    private static void idleUntil(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor moves the looper's clock 20 ms and runs what is due, while the sleep gives
            // the executor's threads real time, so both kinds of work advance.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static MotionEvent touch(int action) {
        // A touch at x 12, y 8 with down and event time 0; tests send DOWN then UP for a tap, or
        // UP alone.
        return MotionEvent.obtain(0, 0, action, 12, 8, 0);
    }

    @Test
    public void imageBannerIsShownReportedClickedClosedAndRefreshed() throws Exception {
        // Refreshing every 15 s also turns on the flip animation that the last check relies on.
        AdViewBIDView view = show("BIDIMAGE01", 15);
        assertTrue(events.contains("received"));
        WebView image = view.findViewById(10001);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(image).getLastLoadDataWithBaseURL();
        assertTrue(page.baseUrl, page.baseUrl.startsWith("file://") && page.data.contains(".png"));
        // the request carries lat/lon/src/html5 as set, and deny/blacklist empty
        String bid = bids().get(0).bodyText();
        assertTrue(bid, bid.contains("BIDIMAGE01") && bid.contains("&lat=&lon=") && bid.contains("&src=27")
                && bid.contains("&html5=1&deny=&blac="));
        assertEquals("ad=BIDIMAGE01", server.await("/track/imp", 5000).query);
        assertTrue(events.contains("displayed"));

        // A DOWN followed by an UP on the image counts as one click: it opens the landing page and
        // reports to /track/click.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertEquals("http://bid.jalnotra.example/land/image.html", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("ad=BIDIMAGE01", server.await("/track/click", 5000).query);
        assertTrue(events.contains("clicked"));

        view.findViewById(10006).dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertTrue(events.contains("closed"));

        // The refresh runs on the real 15 s timer, so the wait allows 25 s for the second ad.
        idleUntil(25000, () -> events.stream().filter("received"::equals).count() == 2); // the refresh
        view.stopRequest();
        // One bid for the first ad and one for the refresh; the stopRequest just before ends any
        // further requests.
        assertEquals(2, bids().size());
        assertTrue(view.getAnimation() instanceof Rotate3dAnimation); // the second ad flips in
    }

    @Test
    public void requestMadeOfflineIsMadeAgainOnceOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is how the view sees the device as offline.
        network.setActiveNetworkInfo(null);
        AdViewBIDView view = banner("BIDIMAGE01", -1);
        runWaitingTimer(view); // the retry
        // Going online before the next timer runs is what lets that timer's request go through.
        network.setActiveNetworkInfo(online);
        runWaitingTimer(view); // its request
        idleUntil(10000, () -> events.contains("received"));
    }

    @Test
    public void unknownKeyGetsNoFill() throws Exception {
        show("NOSUCHKEY", -1);
        assertTrue(events.toString(), events.contains("failed NO_FILL"));
    }

    @Test
    public void textBannerShowsTitleAndAsksBeforeOpening() throws Exception {
        AdViewBIDView view = show("BIDTEXT01", -1);
        assertEquals("Climb higher", ((TextView) view.findViewById(10002)).getText().toString());
        view.onTouch(view, touch(MotionEvent.ACTION_UP));
        // Tapping a text ad opens nothing at once; it asks in an AlertDialog first.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Idling lets the dialog finish showing before its button is clicked, and idling again
        // afterwards runs the click's work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("http://bid.jalnotra.example/land/climb.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("ad=BIDTEXT01", server.await("/track/click", 5000).query);
        assertTrue(events.contains("clicked"));
    }

    @Test
    public void mraidBannerServesBridgeAndRoutesCommands() throws Exception {
        AdViewBIDView view = show("BIDMRAID01", -1);
        WebView web = view.findViewById(20003);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("mraid.js"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client answers the bridge script's URL itself with a JavaScript response; any other
        // URL gets null, which leaves the load to WebView.
        assertEquals("text/javascript", client.shouldInterceptRequest(web, "http://bid.jalnotra.example/mraid.js").getMimeType());
        assertEquals(null, client.shouldInterceptRequest(web, "http://bid.jalnotra.example/a.png"));
        client.shouldOverrideUrlLoading(web, "mraid://close");
        assertFalse(events.contains("clicked"));

        // The open command's url parameter is URL-encoded, and the view decodes it before starting
        // the activity.
        client.shouldOverrideUrlLoading(web, "mraid://open?url=http%3A%2F%2Fbid.jalnotra.example%2Fland%2Fmraid.html");
        assertEquals("http://bid.jalnotra.example/land/mraid.html", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("ad=BIDMRAID01", server.await("/track/click", 5000).query);
        assertTrue(events.contains("clicked"));

        // sms: targets go to ACTION_SENDTO with the decoded URI, and tel: targets go to
        // ACTION_DIAL.
        client.shouldOverrideUrlLoading(web, "mraid://open?url=sms%3A10086");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " sms:10086", sms.getAction() + " " + sms.getDataString());
        client.shouldOverrideUrlLoading(web, "mraid://open?url=tel%3A10086");
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void fullScreenAdThatIsALinkLoadsItsPage() throws Exception {
        AdViewBIDView view = show("BIDLINK01", -1);
        // A link ad loads its page by URL, unlike the MRAID ad above, whose markup is loaded as
        // data.
        assertEquals("https://bid.jalnotra.example/land/mraid.html", shadowOf((WebView) view.findViewById(20003)).getLastLoadedUrl());
    }
}

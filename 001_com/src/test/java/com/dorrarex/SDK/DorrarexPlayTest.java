/*
 * Plays ads end to end through the SDK singleton. startPlayable from the base class gets an ad
 * ready, and fetchAD or fetchInterstitialAD then sends requestStreamingAd and starts a screen,
 * which the test builds from the recorded intent. prepare gives the player a 6-second clip, and
 * callbacks and clicks move playback on to the end card. The tests check the reportStatus event
 * types, the listener lines in calls and whether the activity finishes. Views are reached by their
 * position in the fragment layouts, so a change to child order in the screens must be matched
 * here.
 */
package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class DorrarexPlayTest extends DorrarexTestBase {
    /**
     * Assigned inside the waitFor lambda, where a local variable could not be assigned.
     */
    private Intent started;

    private Intent awaitStartedActivity() throws InterruptedException {
        // getNextStartedActivity consumes the intent, so each call waits for a new start.
        waitFor("an activity to start", () -> (started = shadowOf(app).getNextStartedActivity()) != null);
        return started;
    }

    /** The screen's video, prepared by the player as a 6 s clip. */
    private static VideoView prepare(Activity activity) throws Exception {
        // The video is the first child of the fragment view placed in the content container.
        VideoView video = (VideoView) ((ViewGroup) activity.getFragmentManager().findFragmentById(android.R.id.content).getView()).getChildAt(0);
        // Registers a 6000 ms clip for the data source "clip" so Robolectric's MediaPlayer can
        // prepare it; that prepared player is passed to onPrepared instead of null.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip"), new ShadowMediaPlayer.MediaInfo(6000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("clip");
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        shadowOf(Looper.getMainLooper()).idle();
        return video;
    }

    private static ViewGroup endCard(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The end card is the fragment tagged "ad"; the looper is idled first so a pending
        // fragment transaction has been committed.
        return (ViewGroup) activity.getFragmentManager().findFragmentByTag("ad").getView();
    }

    /**
     * Collects each event's eventType in the order the report lists them.
     */
    private static List<Integer> eventTypes(JSONObject report) throws Exception {
        List<Integer> types = new ArrayList<>();
        JSONArray events = report.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            types.add(events.getJSONObject(i).getInt("eventType"));
        }
        return types;
    }

    @Test
    public void fetchADPlaysTheAdFullScreenAndReportsItsEvents() throws Exception {
        startPlayable();
        assertTrue(Dorrarex.sharedInstance().fetchAD());
        JSONObject request = new JSONObject(awaitRequest("requestStreamingAd").bodyText());
        // false here for the full screen; the interstitial test expects true for the same option.
        assertEquals(false, request.getJSONObject("options").getBoolean("ShowADOptionKeyInterstitialAD"));
        Intent intent = awaitStartedActivity();
        assertEquals(FullScreenADActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<FullScreenADActivity> controller = Robolectric.buildActivity(FullScreenADActivity.class, intent).setup();
        Activity activity = controller.get();
        VideoView video = prepare(activity);
        assertTrue(calls.list.contains("start 1001_2001"));
        // The full screen fills the width, while the interstitial screen expects 80% of the
        // display width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);

        // turning the device keeps the screen (and its listeners): the manifest declares the changes
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        // Flips to the other orientation, whichever one is current.
        turned.orientation = turned.orientation == Configuration.ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(turned);
        // Getting the same instance back after configurationChange shows the screen handled the
        // change itself instead of being recreated.
        assertSame(activity, controller.get());

        // The controls are the second child of the video's parent; their third child is mute, and
        // their second is skip, as the last test uses it.
        ViewGroup controls = (ViewGroup) ((ViewGroup) video.getParent()).getChildAt(1);
        controls.getChildAt(2).performClick(); // mute
        shadowOf(video).setDuration(6000);
        video.seekTo(5000);
        // After seeking to 5000 of 6000 ms, about 83% is played, past the 60% the comment names;
        // the end line below carries true where the recreated test without progress carries false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)); // the progress check: past 60% counts as finished
        shadowOf(video).getOnCompletionListener().onCompletion(null);

        WebView page = (WebView) endCard(activity).getChildAt(0);
        // The end card loads index.html from the ad's endcard folder under the cache root.
        assertEquals("file://" + root() + "/1001_2001/endcard/index.html", shadowOf(page).getLastLoadedUrl());
        endCard(activity).getChildAt(1).performClick(); // close
        JSONObject report = new JSONObject(awaitRequest("reportStatus").bodyText());
        // The event types must arrive in exactly this order; the first event's playid must be 32
        // characters long.
        assertEquals(List.of(100, 101, 104, 107), eventTypes(report));
        assertEquals(32, report.getJSONArray("events").getJSONObject(0).getString("playid").length());
        waitFor("the end", () -> calls.list.contains("end 1001_2001 true false"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fetchInterstitialADPlaysTheAdBoxed() throws Exception {
        startPlayable();
        assertTrue(Dorrarex.sharedInstance().fetchInterstitialAD());
        JSONObject request = new JSONObject(awaitRequest("requestStreamingAd").bodyText());
        assertEquals(true, request.getJSONObject("options").getBoolean("ShowADOptionKeyInterstitialAD"));
        Intent intent = awaitStartedActivity();
        assertEquals(InterstitialFADActivity.class.getName(), intent.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(InterstitialFADActivity.class, intent).setup().get();
        VideoView video = prepare(activity);
        // The int cast truncates 0.8 times the display width, so a 1080 px wide display gives 864.
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8), video.getLayoutParams().width);
        assertTrue(calls.list.contains("start 1001_2001"));
    }

    @Test
    public void aRecreatedScreenStillPlaysTheAdAndCloses() throws Exception {
        startPlayable();
        Dorrarex.sharedInstance().fetchAD();
        ActivityController<FullScreenADActivity> controller = Robolectric.buildActivity(FullScreenADActivity.class, awaitStartedActivity()).setup();
        // Recreating the screen before prepare, and again on the end card, checks that play and
        // close still work on a new instance.
        controller.recreate();
        VideoView video = prepare(controller.get());
        assertTrue(calls.list.contains("start 1001_2001"));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(endCard(controller.get()).getChildAt(0) instanceof WebView);

        controller.recreate();
        endCard(controller.get()).getChildAt(1).performClick(); // close
        waitFor("the end", () -> calls.list.contains("end 1001_2001 false false"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aPlaybackErrorIsHandledAndShowsTheEndCard() throws Exception {
        startPlayable();
        Dorrarex.sharedInstance().fetchAD();
        Activity activity = Robolectric.buildActivity(FullScreenADActivity.class, awaitStartedActivity()).setup().get();
        VideoView video = prepare(activity);
        // Returning true from onError marks the error as handled, so the player shows no dialog
        // and the end card loads instead.
        assertTrue(shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)); // no player dialog
        assertEquals("file://" + root() + "/1001_2001/endcard/index.html", shadowOf((WebView) endCard(activity).getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void aStreamingAdRequestedWithoutACallbackIsASuccess() throws Exception {
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        Dorrarex sdk = Dorrarex.sharedInstance();
        sdk.setDebugLogProc((line, level) -> log.add(line));
        sdk.startWithAppID(app, APP_ID, APP_KEY);
        Field requester = Dorrarex.class.getDeclaredField("apiRequester");
        requester.setAccessible(true);
        ((AdRequestManager) requester.get(sdk)).requestStreamingAd(null, null, null);
        waitFor("the reply", () -> log.contains("request requestStreamingAd success"));
        assertFalse(log.stream().anyMatch(line -> line.startsWith("requestStreamingAd Error")));
    }

    @Test
    public void theEndCardSharesAndItsCallToActionOpensTheActionURL() throws Exception {
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // An https VIEW handler is registered so the call to action's intent resolves to an
        // activity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        startPlayable();
        Dorrarex.sharedInstance().fetchAD();
        Activity activity = Robolectric.buildActivity(FullScreenADActivity.class, awaitStartedActivity()).setup().get();
        VideoView video = prepare(activity);
        ((ViewGroup) ((ViewGroup) video.getParent()).getChildAt(1)).getChildAt(1).performClick(); // skip

        // The page's JavaScript interface is found under this name, and share and download are
        // called through reflection as the page's script would call them.
        Object page = shadowOf((WebView) endCard(activity).getChildAt(0)).getJavascriptInterface("DorrarexIEC");
        Method share = page.getClass().getMethod("share", String.class);
        share.setAccessible(true);
        share.invoke(page, "{\"url\":\"https://www.adsdk.example/share\",\"title\":\"Ad\",\"desc\":\"An ad\",\"thumbImage\":\"thumb.png\"}");
        Method download = page.getClass().getMethod("download");
        download.setAccessible(true);
        download.invoke(page);

        // The action request carries the campaign id; the action URL is then opened as a VIEW
        // intent.
        JSONObject action = new JSONObject(awaitRequest("action").bodyText());
        assertEquals(1001, action.getLong("campaignID"));
        Intent opened = awaitStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.adsdk.example/landing/1001", opened.getDataString());
        JSONObject report = new JSONObject(awaitRequest("reportStatus").bodyText());
        // Compared with the full play above, the skip and the page actions give a different list
        // of event types and a different end line.
        assertEquals(List.of(100, 103, 105, 106, 107), eventTypes(report));
        assertTrue(calls.list.contains("end 1001_2001 false true"));
    }
}

/*
 * Robolectric tests that drive DianViewActivity, the ad video player, through a built intent, the
 * shadow media player and a fake surface, then check its views, the ShowListener calls gathered in
 * shows, and the requests the stub server records. setUp stores a video list, clears the server
 * and installs a listener that appends "close", "fail" or "skip". Each test must call play()
 * before it touches the activity, because play() builds the controller that tearDown destroys. The
 * helpers ticks, press and command push countdown messages, dialog button clicks and end-page URLs
 * into the activity, and idle the main looper where the activity's reaction is posted.
 */
package com.zalbevo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DianViewActivityTest extends ZalbevoTesting {
    /**
     * Text after the countdown number on the skip button, so a label reads "5" + SKIP while
     * counting down; it is kept escaped and compared only as a whole.
     */
    private static final String SKIP = " | \u8df3\u8fc7";
    /**
     * Records ShowListener calls in order, and the tests compare its toString, for example
     * "[skip]" after one confirmed skip.
     */
    private final List<String> shows = new ArrayList<String>();
    private Application app;
    /**
     * Set only by play(); tearDown destroys it, so a test that never calls play() would fail in
     * tearDown.
     */
    private ActivityController<DianViewActivity> controller;
    private DianViewActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Fills the stored "videolist" preference that play() and the tests read back through
        // VideoResponseParser.
        loadVideoList(app);
        // Clearing here means later server checks see only this test's requests.
        server.clear();
        // showListener is static and outlives each activity, so every setUp installs a fresh one
        // that writes into this test's list.
        DianViewVideo.showListener = new DianViewVideo.ShowListener() {
            public void onVideoPlayClose() { shows.add("close"); }
            public void onVideoPlayFail() { shows.add("fail"); }
            public void onVideoPlaySkip() { shows.add("skip"); }
        };
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** Opens the player screen for the listed ad; the end page loads and the video is prepared. */
    private void play(String placementId, String placeType) throws Exception {
        // ad_id "va1" picks the stored offer; the orientation extra 0 comes back from
        // getRequestedOrientation() as 0 in the first test.
        Intent intent = new Intent(app, DianViewActivity.class).putExtra("ad_id", "va1").putExtra("place_type", placeType)
                .putExtra("placement_id", placementId).putExtra("screenOrientationTpye", 0);
        controller = Robolectric.buildActivity(DianViewActivity.class, intent).setup();
        activity = controller.get();
        // landingUrl is filled off the main thread, and the web view client below needs it, so the
        // test polls until it is non-empty.
        waitFor(() -> !activity.landingUrl.isEmpty());
        // The shadow web view fires no page callbacks, so the client is told by hand that the end
        // page has started.
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, activity.landingUrl, null);
        // The shadow player accepts a data source only once media info is registered for it; 10000
        // ms here is why countdownText later reads "10".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.adData.getVideoUrl()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The fake holder never calls its callbacks, so each one gets surfaceCreated, which hands
        // the activity its surface.
        for (SurfaceHolder.Callback callback : shadowOf(activity.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(activity.surfaceView.getHolder());
        }
        // Runs the work queued on the main looper so the player ends up prepared and playing
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each empty message is one step of the activity's countdown handler; the single idle
     * afterwards delivers them all at once.
     */
    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            activity.updateHandler.sendEmptyMessage(0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a button of the newest AlertDialog, then idles so the dialog's click handling has run
     * before the next assertion.
     */
    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passes a URL to the client as if the end page had followed a link; true means the client
     * took it instead of loading it.
     */
    private boolean command(String url) {
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(activity.webView, url);
    }

    @Test
    public void playsTheAdAndCountsDown() throws Exception {
        play("P-reward", "rewardVideo");
        assertEquals(0, activity.getRequestedOrientation());
        // The end page is built from the ad id in the intent, here va1.
        assertEquals("http://a-api.example/video/endcard.html?ad_id=va1", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertNotNull(activity.audioButton.getDrawable());
        assertEquals("5" + SKIP, activity.skipButton.getText().toString());
        // Starting playback reports both to the ad API and to the tracking path.
        assertNotNull(server.await("api/a_video_start.php", 5000));
        assertNotNull(server.await("track/play", 5000));
        // Waits in real time for the countdown handler to move the skip label from 5 to 4.
        waitFor(() -> activity.skipButton.getText().toString().equals("4" + SKIP));
        assertEquals("10", activity.countdownText.getText().toString());
    }

    /**
     * In rewardVideo mode five ticks still leave skip and close hidden; in video mode three ticks
     * make skip clickable.
     */
    @Test
    public void theCountdownUnlocksSkipOnlyOutsideRewardVideos() throws Exception {
        play("P-reward", "rewardVideo");
        ticks(5);
        assertEquals(View.GONE, activity.skipButton.getVisibility());
        assertEquals(View.GONE, activity.closeButton.getVisibility());
        // The first activity is destroyed by hand because play() replaces controller, and tearDown
        // destroys only the second one.
        controller.destroy();
        play("P-video", "video");
        assertFalse(activity.skipButton.isClickable());
        ticks(3);
        // Once unlocked, the number and separator are gone and only the bare label text remains.
        assertEquals("\u8df3\u8fc7", activity.skipButton.getText().toString());
        assertTrue(activity.skipButton.isClickable());
    }

    /**
     * A skip click pauses the video and asks; the negative button resumes, the positive one ends
     * the video and reports the skip.
     */
    @Test
    public void skipAsksFirstThenShowsTheEndPage() throws Exception {
        play("P-video", "video");
        ticks(3);
        activity.skipButton.performClick();
        assertTrue(activity.exitDialogShowing);
        assertFalse(activity.mediaPlayer.isPlaying());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.exitDialogShowing);
        assertTrue(activity.mediaPlayer.isPlaying());
        activity.skipButton.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(View.GONE, activity.videoLayout.getVisibility());
        // Only one entry: cancelling the first dialog did not call the listener.
        assertEquals("[skip]", shows.toString());
        assertNotNull(server.await("api/a_video_skip.php", 5000));
        // After a skip the ad list is requested again.
        assertNotNull(server.await("api/a_adlist.php", 5000));
    }

    @Test
    public void aPlaybackErrorShowsTheErrorDialogAndCloses() throws Exception {
        play("P-reward", "rewardVideo");
        // Error code 1 with extra 0 goes straight to the error listener, whose handling is posted,
        // hence the idle below.
        shadowOf(activity.mediaPlayer).invokeErrorListener(1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[fail]", shows.toString());
        assertTrue(activity.errorDialogShowing);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Closing the error dialog finishes the activity and releases the player, and no finish
        // report is sent since the video never completed.
        assertNull(activity.mediaPlayer);
        assertNotNull(server.await("api/a_adlist.php", 5000));
        assertTrue(server.requests("api/a_video_finish.php").isEmpty());
    }

    @Test
    public void aVideoThatCannotBeOpenedShowsTheErrorDialog() throws Exception {
        // The URL comes from the stored list because the exception has to be registered before
        // play() opens the source.
        String video = VideoResponseParser.parseVideoList(StorageUtils.getPreference(app, "videolist", "")).getOffers().get(0).getVideoUrl();
        ShadowMediaPlayer.addException(DataSource.toDataSource(video), new IOException("unreachable"));
        play("P-reward", "rewardVideo");
        assertEquals("[fail]", shows.toString());
        assertTrue(activity.errorDialogShowing);
    }

    @Test
    public void aVideoOfTheScreensShapeFillsIt() throws Exception {
        play("P-reward", "rewardVideo");
        // A video twice the screen in each dimension has the screen's aspect ratio, so a 480x800
        // screen with a 960x1600 video gives a surface of exactly 480x800.
        new VideoSizeListener(activity).onVideoSizeChanged(activity.mediaPlayer, activity.screenWidth * 2, activity.screenHeight * 2);
        assertEquals(activity.screenWidth, activity.surfaceView.getLayoutParams().width);
        assertEquals(activity.screenHeight, activity.surfaceView.getLayoutParams().height);
    }

    /** The web view's error for a request of the end page itself or of one of its images. */
    private void loadFailed(final boolean page) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(activity.landingUrl + (page ? "" : "&img=1")); }
            public boolean isForMainFrame() { return page; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<String, String>(); }
        };
        shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, request, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
    }

    @Test
    public void onlyTheEndPagesOwnFailureShowsTheErrorLayout() throws Exception {
        play("P-reward", "rewardVideo");
        // Completion is what shows the end page, so the error checks run against a visible web
        // view.
        shadowOf(activity.mediaPlayer).invokeCompletionListener();
        loadFailed(false);
        // A failed image leaves the end page shown.
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        loadFailed(true);
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());
    }

    @Test
    public void theEndPageCommandsDownloadReplayAndClose() throws Exception {
        play("P-reward", "rewardVideo");
        shadowOf(activity.mediaPlayer).invokeCompletionListener();
        assertNotNull(server.await("api/a_video_finish.php", 5000));
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertNotNull(server.await("track/imp", 5000));

        // The download URL is encoded into the url parameter so its own ':' and '/' survive inside
        // the command.
        assertTrue(command("my-video:adclick?url=" + Uri.encode(activity.adData.getDownloadUrl())));
        // The newest broadcast is the download request the click produced.
        Intent download = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(app.getPackageName() + ".action.start.download.ad", download.getAction());
        assertEquals("http://a-api.example/files/game1.apk", download.getStringExtra("ad_url"));
        assertEquals("com.example.treerunner", download.getStringExtra("pack_name"));
        // Clicks from the end page carry the scene "adshow".
        assertEquals("adshow", download.getStringExtra("scene"));
        assertNotNull(server.await("api/a_ad_click.php", 5000));
        assertNotNull(server.await("track/click", 5000));

        // Clearing means the start request awaited below comes from the replay, not from the first
        // play.
        server.clear();
        assertTrue(command("my-video:replay"));
        assertEquals(View.VISIBLE, activity.videoLayout.getVisibility());
        assertEquals(View.GONE, activity.webView.getVisibility());
        // Replay resets the finished flag and restarts the countdown at 5.
        assertFalse(activity.completed);
        assertEquals("5" + SKIP, activity.skipButton.getText().toString());
        assertNotNull(server.await("api/a_video_start.php", 5000));

        assertTrue(command("my-video:back"));
        // Back reports close to the listener and finishes the player.
        assertEquals("[close]", shows.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trialBannerCachedVideoAndMissingParameters() throws Exception {
        String md5 = VideoResponseParser.parseVideoList(StorageUtils.getPreference(app, "videolist", "")).getOffers().get(0).getVideoMd5();
        // The stored md5 is upper-cased while the cached file below keeps the lower-case name, yet
        // fromCache is still 1, so the cache lookup ignores case.
        StorageUtils.setPreference(app, "videolist", StorageUtils.getPreference(app, "videolist", "").replace(md5, md5.toUpperCase()));
        // An empty file is enough because the shadow player reads only the media info registered
        // for its path.
        File cached = new File(StorageUtils.getDownloadDir(app, "video_download"), md5 + ".mp4");
        cached.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        play("P-reward", "rewardVideo");
        assertEquals(1, activity.fromCache);

        // The icon is fetched in the background; the trial views need it on disk first.
        waitFor(() -> new File(StorageUtils.getDownloadDir(app, "video_apk_download"), "icon1.png").exists());
        DianViewActivity.showGoldAnimation(activity);
        assertNotNull(activity.trialIcon.getDrawable());
        activity.slideInRewardLayout();
        assertEquals(View.VISIBLE, activity.trialLayout.getVisibility());
        activity.trialLayout.performClick();
        Intent trial = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        // Clicks on the trial layout broadcast with scene "video".
        assertEquals("video", trial.getStringExtra("scene"));

        DianViewActivity.sendDownloadBroadcast(activity, "http://a-api.example/files/game1.apk", "video");
        Intent plain = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        // Called directly with these arguments, the broadcast carries an empty ad_url and no scene
        // extra.
        assertEquals("", plain.getStringExtra("ad_url"));
        assertNull(plain.getStringExtra("scene"));
        // The running service answers the click without an ad; the player stays open.
        ServiceController<DianViewService> service = Robolectric.buildService(DianViewService.class).create();
        // adclick without a url parameter.
        assertTrue(command("my-video:adclick"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // The service is destroyed here because tearDown only destroys the activity.
        service.destroy();
    }
}

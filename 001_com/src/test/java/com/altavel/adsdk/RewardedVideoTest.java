/*
 * Tests the rewarded-video path of InterstitialAdActivity and the video download cache. The
 * activity is built straight from an intent whose extras carry the video URL, the end-card HTML
 * and lists of track URLs. The test then fires the shadow video player's prepared, seek and
 * completion steps by hand, and waits for each track to reach the server with awaitTrack. The
 * download tests either put files into DownloadService.DL_PATH or serve a cut-off HTTP response
 * from a local socket, then check what DownLoadUtil reports and keeps.
 */
package com.altavel.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.DownLoadUtil;
import com.altavel.adsdk.utils.MD5;
import com.altavel.adsdk.utils.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest extends AltavelTestCase {
    /**
     * Base of every track URL; awaitTrack and count find requests by their ev parameter.
     */
    private static final String TRACK = "http://stat.adserver.example/phone/track.php?ev=";

    private static ArrayList<String> track(String ev) {
        // Each list holds one URL whose ms parameter is the {_PLAYMSEC_} placeholder; the vc check
        // below expects it sent as "5" after the seek to 5400 ms.
        return new ArrayList<>(Arrays.asList(TRACK + ev + "&ms={_PLAYMSEC_}"));
    }

    @Test
    public void playsTracksProgressShowsEndCardAndCloses() throws Exception {
        String vurl = "http://api.adserver.example/video/demo.mp4";
        HashMap<Integer, ArrayList<String>> pt = new HashMap<>();
        // Progress track keyed by 5; it is expected after the seek to 5400 ms plus one second of
        // looper time.
        pt.put(5, new ArrayList<>(Arrays.asList(TRACK + "pt5")));
        Intent intent = new Intent(app, InterstitialAdActivity.class)
                .putExtra("vurl", vurl).putExtra("vhtml", "<html>end card</html>").putExtra("pt", pt)
                .putExtra("vs", track("vs")).putExtra("vc", track("vc")).putExtra("lpgclose", track("lpgclose"))
                .putExtra("vi", track("vi")).putExtra("hidelogo", 0);
        ArrayList<String> heard = new ArrayList<>();
        // The VideoAd singleton delivers the video callbacks; resetStatics clears this listener
        // before every test.
        VideoAd.getInstance().setVideoAdListener(new VideoAdListener() {
            public void onVideoAdFailed(String reason) { heard.add("failed"); }
            public void onVideoAdComplete() { heard.add("complete"); }
            public void onVideoAdClose() { heard.add("close"); }
            public void onVideoAdStart() { heard.add("start"); }
            public void onVideoAdProgress(int progress, int duration) { }
        });
        // setup takes the activity through create, start and resume, so the video path and the end
        // card are set before the first assertion.
        ActivityController<InterstitialAdActivity> controller = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        VideoView video = find(root, VideoView.class);
        ShadowVideoView player = shadowOf(video);
        assertEquals(vurl, player.getVideoPath());
        // The end card's HTML is loaded right away; its parent is checked to be visible only after
        // completion.
        WebView endCard = find(root, WebView.class);
        assertEquals("<html>end card</html>", shadowOf(endCard).getLastLoadDataWithBaseURL().data);

        // The shadow player has no real media, so a duration is set and onPrepared is called by
        // hand; the vs track and the start callback are expected from this.
        player.setDuration(30000);
        player.getOnPreparedListener().onPrepared(null);
        awaitTrack("vs");
        video.seekTo(5400);
        // Advancing the main looper by one second lets the posted progress work run past the seek
        // and send pt5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitTrack("pt5");

        // Completion must send vc and the complete callback; the looper is idled before the end
        // card's parent is checked.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals("5", awaitTrack("vc").param("ms"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ((View) endCard.getParent()).getVisibility());
        find(root, ImageButton.class).performClick();
        assertTrue(controller.get().isFinishing());
        // lpgclose and the close callback are checked only after the controller has been taken
        // through pause, stop and destroy.
        controller.pause().stop().destroy();
        awaitTrack("lpgclose");
        // No vi track may have been sent during this whole run.
        assertEquals(0, count("vi"));
        assertEquals(Arrays.asList("start", "complete", "close"), heard);
    }

    @Test
    public void cachedVideoIsPlayedFromTheFile() throws Exception {
        String vurl = "http://api.adserver.example/video/cached.mp4";
        // The cached name is the MD5 of the video URL plus .mp4 under DL_PATH; an empty file is
        // enough for the activity to play the local path instead of the URL.
        File cached = new File(DownloadService.DL_PATH + MD5.getMD5(vurl) + ".mp4");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        Intent intent = new Intent(app, InterstitialAdActivity.class).putExtra("vurl", vurl);
        InterstitialAdActivity activity = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();
        assertEquals(cached.getPath(), shadowOf(find(activity.getWindow().getDecorView(), VideoView.class)).getVideoPath());
    }

    @Test
    public void endCardIsNotGrantedLocation() {
        Intent intent = new Intent(app, InterstitialAdActivity.class).putExtra("vurl", "http://api.adserver.example/video/demo.mp4")
                .putExtra("lpg", "http://api.adserver.example/landing/game.html");
        InterstitialAdActivity activity = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();
        // With an lpg landing URL set, the chrome client must refuse location to the asking origin
        // and not retain the choice, answered as origin, false, false.
        assertEquals("http://api.adserver.example/ false false", locationAnswer(activity, "http://api.adserver.example/"));
    }

    @Test
    public void cachedAdLeavesTheDownloaderIdle() throws Exception {
        File cached = new File(DownloadService.DL_PATH + "ready" + DownLoadUtil.SUFFIX);
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        // A file already named after the ad id plus SUFFIX counts as downloaded: downloadAd
        // returns true and IS_DOWN is true.
        assertTrue(DownLoadUtil.downloadAd("ready", "http://api.adserver.example/video/ready.mp4"));
        assertTrue(DownLoadUtil.IS_DOWN);
    }

    @Test
    public void brokenDownloadIsNotCached() throws Exception {
        // Port 0 picks a free port; the socket is bound to loopback and serves the single
        // connection the download makes.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try (Socket s = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    // Reads the request's header lines up to the blank line that ends them before
                    // answering.
                    while (!in.readLine().isEmpty()) {
                    }
                    // The connection drops after the first chunk of the video.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\npart\r\n".getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            });
            peer.start();
            // The chunked body stops without its final zero-length chunk when the socket closes,
            // so downloadAd must report false.
            assertFalse(DownLoadUtil.downloadAd("cut", "http://127.0.0.1:" + socket.getLocalPort() + "/video.mp4"));
            peer.join();
        }
        // A failed download must leave no file under the ad's cached name, since such a file would
        // count as downloaded as in the test above.
        assertFalse(new File(DownloadService.DL_PATH + "cut" + DownLoadUtil.SUFFIX).exists());
    }

    @Test
    public void touchingTheEndCardDownloadsWithTheAdsTracks() {
        Intent intent = new Intent(app, InterstitialAdActivity.class)
                .putExtra("vurl", "http://api.adserver.example/video/demo.mp4").putExtra("istouch", 1)
                .putExtra("lpg", "http://api.adserver.example/dl/puzzle.apk").putExtra("downsucc", track("downsucc"));
        InterstitialAdActivity activity = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();
        // A single ACTION_DOWN is enough to start DownloadService and finish the activity.
        find(activity.getWindow().getDecorView(), WebView.class)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Intent download = shadowOf(app).getNextStartedService();
        // The service intent's id extra is the database record id; the record keeps the downsucc
        // URL unchanged, placeholder included.
        Record record = DatabaseUtils.getRecordById(activity, download.getLongExtra("id", -1));
        assertEquals(TRACK + "downsucc&ms={_PLAYMSEC_}", record.getDownsucc());
        assertTrue(activity.isFinishing());
    }
}

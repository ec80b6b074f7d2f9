/*
 * Robolectric tests for the reward video flow: DianViewVideo.init stores the app id, starts
 * DianViewService, fetches and stores the list, and precaches the first offer's video and icon,
 * which show() then opens in DianViewActivity. Other tests check a show with no stored list, a
 * cached video that fails its md5, an error answer that keeps the stored list, renewal of an
 * expired trace id, and a listener exception sent to the listener's error callback. setUp presets
 * app_id and creates the service, which the cache broadcast test relies on.
 */
package com.zalbevo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoRequestsTest extends ZalbevoTesting {
    private Context context;

    @Before
    public void setUp() {
        server.clear();
        context = RuntimeEnvironment.getApplication();
        StorageUtils.setPreference(context, "app_id", "app-1");
        // The service is created so its broadcasts, such as the video cache action, are answered.
        Robolectric.buildService(DianViewService.class).create();
    }

    /**
     * Parses the stored list on each call, so it reflects any edit made to the preference.
     */
    private AdData firstOffer() {
        return VideoResponseParser.parseVideoList(StorageUtils.getPreference(context, "videolist", "")).getOffers().get(0);
    }

    @Test
    public void initFetchesTheListPrecachesItsVideoAndShowOpensThePlayerOnIt() throws Exception {
        // An empty list forces init to fetch one from the server.
        StorageUtils.setPreference(context, "videolist", "");
        final List<Object> inits = new ArrayList<Object>();
        DianViewVideo.init(context, "app-2", "P-reward", new DianViewListener() {
            // A successful init reports the result code, expected to be 200.
            public void onComplete(Object result) { inits.add(((VideoCommon) result).getCode()); }
            public void onVideoError(Object error) { inits.add(error); }
        });
        assertEquals("app-2", StorageUtils.getPreference(context, "app_id", ""));
        // Init starts the service itself.
        assertEquals(DianViewService.class.getName(), shadowOf((Application) context).getNextStartedService().getComponent().getClassName());
        waitFor(() -> !StorageUtils.getPreference(context, "videolist", "").isEmpty());
        assertEquals(Arrays.asList((Object) 200), inits);
        assertFalse(StorageUtils.getPreference(context, "trace_id", "").isEmpty());
        AdData ad = firstOffer();
        // The cached video is named by its md5 plus ".mp4", and its content must hash to that same
        // md5.
        File video = new File(StorageUtils.getDownloadDir(context, "video_download"), ad.getVideoMd5() + ".mp4");
        waitFor(video::exists);
        assertEquals(ad.getVideoMd5(), DeviceUtils.fileMd5(video));
        assertNotNull(server.await("api/a_video_bufferstart.php", 5000));
        assertNotNull(server.await("api/a_video_bufferfinish.php", 5000));
        File icon = new File(StorageUtils.getDownloadDir(context, "video_apk_download"), "icon1.png");
        waitFor(icon::exists);

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DianViewVideo.show(game, "P-reward", "rewardVideo");
        // The intent show() started is used to build the player, so the test checks exactly what
        // show() passed on.
        ActivityController<DianViewActivity> player = Robolectric.buildActivity(DianViewActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        assertEquals("va1", player.get().adData.getAdId());
        assertEquals("rewardVideo", player.get().placeType);
        // Destroyed here because this class has no tearDown.
        player.destroy();
    }

    @Test
    public void showWithoutAListTellsTheListenerItFailed() {
        StorageUtils.setPreference(context, "videolist", "");
        final List<String> shows = new ArrayList<String>();
        DianViewVideo.showListener = new DianViewVideo.ShowListener() {
            public void onVideoPlayClose() { shows.add("close"); }
            public void onVideoPlayFail() { shows.add("fail"); }
            public void onVideoPlaySkip() { shows.add("skip"); }
        };
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DianViewVideo.show(game, "P-reward", "rewardVideo");
        // With no list, show() reports one failure and starts no player.
        assertEquals(Arrays.asList("fail"), shows);
        assertNull(shadowOf(game).getNextStartedActivity());
        // The listener is static, so it is cleared to keep it out of later tests.
        DianViewVideo.showListener = null;
    }

    @Test
    public void aVideoFailingItsMd5IsDropped() throws Exception {
        loadVideoList(context);
        String md5 = firstOffer().getVideoMd5();
        File dir = new File(StorageUtils.getDownloadDir(context, "video_download"));
        waitFor(() -> new File(dir, md5 + ".mp4").exists());
        waitFor(() -> !server.requests("api/a_video_bufferfinish.php").isEmpty()); // that caching reports on its own thread: not after the clear
        server.clear();
        String wrong = "0123456789abcdef0123456789abcdef";
        // The wrong md5 replaces the real one in the stored list, so the next cache pass downloads
        // the same video under a name it cannot match.
        StorageUtils.setPreference(context, "videolist", StorageUtils.getPreference(context, "videolist", "").replace(md5, wrong));
        // This broadcast asks the service to cache the listed video again.
        context.sendBroadcast(new Intent(context.getPackageName() + ".action.cache.video"));
        waitFor(() -> !server.requests("api/a_video_bufferfinish.php").isEmpty());
        waitFor(() -> !new File(dir, wrong + ".mp4.temp").exists()); // checked: dropped, or kept as .mp4
        assertFalse(new File(dir, wrong + ".mp4").exists());
        assertFalse(new File(dir, wrong + ".mp4.temp").exists());
    }

    @Test
    public void anErrorAnswerKeepsTheStoredList() throws Exception {
        loadVideoList(context);
        String list = StorageUtils.getPreference(context, "videolist", "");
        // A 500 answer with status 0 goes through the list callback, and the stored list must stay
        // unchanged.
        new VideoListCallback(context, "app-1").onComplete(new VideoCommon(500, "", "{\"status\":0,\"msg\":\"server busy\"}"));
        assertEquals(list, StorageUtils.getPreference(context, "videolist", ""));
    }

    @Test
    public void anExpiredTrackIdIsRenewed() throws Exception {
        loadVideoList(context);
        StorageUtils.setPreference(context, "trace_id", "expired");
        // The stored trace id is "expired", so this request has to renew it through a_init first.
        VideoRequests.requestAdList(context, "app-1", "videoskip");
        waitFor(() -> !"expired".equals(StorageUtils.getPreference(context, "trace_id", "")));
        assertNotNull(server.await("api/a_init.php", 5000));
    }

    @Test
    public void aFailureInsideAListenerReachesItsErrorCallback() throws Exception {
        final List<Object> errors = new ArrayList<Object>();
        // run() executes on the test thread, so the error has arrived by the time the assertions
        // run.
        new RequestTask(VideoTaskRunner.getInstance(), "get", "", "", "", "", "", new DianViewListener() {
            public void onComplete(Object result) {
                throw new IllegalStateException("broken");
            }

            public void onVideoError(Object error) {
                errors.add(error);
            }
        }).run();
        // The exception thrown in onComplete reaches onVideoError once, as a VideoCommon with code
        // -1.
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof VideoCommon);
        assertEquals(-1, ((VideoCommon) errors.get(0)).getCode());
    }
}

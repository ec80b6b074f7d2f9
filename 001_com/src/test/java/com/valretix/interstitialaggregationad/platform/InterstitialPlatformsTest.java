package com.valretix.interstitialaggregationad.platform;

import static com.valretix.interstitialaggregationad.AggregationTestSupport.await;
import static com.valretix.interstitialaggregationad.AggregationTestSupport.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.valretix.interstitialaggregationad.AggregationTestSupport;
import com.valretix.interstitialaggregationad.AggregationTestSupport.Recorder;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.factory.InterstitialFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InterstitialPlatformsTest {
    private Activity activity;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start().clear();
        activity = AggregationTestSupport.freshActivity();
    }

    @Test
    public void eachAdapterLoadsAndShowsThroughItsSdk() throws Exception {
        for (String name : new String[] {"GDT", "Inmobi", "Adview", "Baidu", "Meizu", "LenovoAd", "Smaato", "Housead", "Jinli",
                "Yumi", "Altavel", "Dianview"}) {
            ShadowDialog.reset();
            BasePlatform platform = InterstitialFactory.createPlatform(name);
            Recorder recorder = new Recorder();
            platform.preload(activity, "1001", "2002", "", "block_" + name, recorder);
            await(() -> platform.getStatusCode("block_" + name) == 2);
            platform.show(activity, "2002", "block_" + name);
            await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog ad = ShadowDialog.getLatestDialog();
            ad.findViewById(android.R.id.text1).performClick();
            ad.findViewById(android.R.id.closeButton).performClick();
            await(() -> recorder.events.contains("close block_" + name));
            assertTrue(name + " " + recorder.events, recorder.events.contains("show block_" + name));
        }
        for (String event : new String[] {"8", "9"}) {
            await(() -> reports(event).size() == 12);
        }
    }

    @Test
    public void nativeAdDrawnAsInterstitialDownloadsItsImagesAndShows() throws Exception {
        BasePlatform platform = InterstitialFactory.createPlatform("GDT_YS");
        Recorder recorder = new Recorder();
        platform.preload(activity, "1001", "2002", "", "block_ys", recorder);
        await(() -> platform.getStatusCode("block_ys") == 2);
        platform.show(activity, "2002", "block_ys");
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        View card = views.get(views.size() - 1);
        assertTrue(card.findViewById(5) != null);
        ((View) card.findViewById(5).getParent()).performClick();
        card.findViewById(4).performClick();
        assertEquals(Arrays.asList("click block_ys", "show block_ys", "close block_ys"), recorder.events);
        await(() -> reports("9").size() == 1);
    }

    @Test
    public void failedLoadsReportFailureAndAdviewRetriesOnce() throws Exception {
        InterstitalAggregationSDK.getInstance().setAdviewIsRetry(true);
        for (String name : new String[] {"GDT", "Adview", "Yumi"}) {
            BasePlatform platform = InterstitialFactory.createPlatform(name);
            Recorder recorder = new Recorder();
            platform.preload(activity, "", "2002", "", "block_" + name, recorder);
            await(() -> platform.getStatusCode("block_" + name) == 4);
            assertEquals(name, Arrays.asList("failed block_" + name), recorder.events);
        }
        assertFalse(InterstitalAggregationSDK.getInstance().getAdviewIsRetry());
        BasePlatform inmobi = InterstitialFactory.createPlatform("Inmobi");
        inmobi.preload(activity, "1001", "not-a-number", "", "block_inmobi", new Recorder());
        assertEquals(4, inmobi.getStatusCode("block_inmobi"));
        BasePlatform meizu = InterstitialFactory.createPlatform("Meizu");
        meizu.preload(activity, "1001", "", "", "block_meizu", new Recorder());
        assertEquals(0, meizu.getStatusCode("block_meizu"));
        assertNull(InterstitialFactory.createPlatform("Unknown"));
    }
}

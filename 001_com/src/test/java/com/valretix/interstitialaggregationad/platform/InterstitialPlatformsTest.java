/*
 * Robolectric tests that run interstitial adapters from InterstitialFactory through preload,
 * polling getStatusCode, show and the UI each stubbed SDK raises. That UI is a dialog, an ad
 * activity or a window-manager card. The tests check the callback events a Recorder collects and
 * the numbered reports sent to the StubServer. Because loading is asynchronous, each test awaits a
 * status value before calling show. The field and find helpers reach into private adapter state
 * and view trees where the SDK offers no hook.
 */
package com.valretix.interstitialaggregationad.platform;

import static com.valretix.interstitialaggregationad.AggregationTestSupport.await;
import static com.valretix.interstitialaggregationad.AggregationTestSupport.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.view.WindowManager;
import android.webkit.WebView;

import com.valretix.interstitialaggregationad.AggregationTestSupport;
import com.valretix.interstitialaggregationad.AggregationTestSupport.Recorder;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.factory.InterstitialFactory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

import stubads.PlainNativeData;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InterstitialPlatformsTest {
    /**
     * A fresh activity from AggregationTestSupport for each test, used as the context for preload
     * and show.
     */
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
        // start() hands back the running server, which is cleared so only this test's reports are
        // counted.
        StubServer.start().clear();
        activity = AggregationTestSupport.freshActivity();
    }

    @After
    public void tearDown() throws Exception {
        AggregationTestSupport.settle();
    }

    @Test
    public void eachAdapterLoadsAndShowsThroughItsSdk() throws Exception {
        // Ten adapters share one flow, so the reports checked after the loop add up to ten per
        // event.
        for (String name : new String[] {"GDT", "Inmobi", "Adview", "Baidu", "Meizu", "LenovoAd", "Smaato", "Housead", "Jinli",
                "Yumi"}) {
            // Resetting makes getLatestDialog return only the dialog raised by the current
            // adapter.
            ShadowDialog.reset();
            BasePlatform platform = InterstitialFactory.createPlatform(name);
            Recorder recorder = new Recorder();
            platform.preload(activity, "1001", "2002", "", "block_" + name, recorder);
            // Status 2 is what each adapter must reach before show is called. Showing earlier
            // would find nothing loaded.
            await(() -> platform.getStatusCode("block_" + name) == 2);
            platform.show(activity, "2002", "block_" + name);
            await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog ad = ShadowDialog.getLatestDialog();
            // Clicks the ad body, then the close button, in the dialogs the stub SDKs build. The
            // close must reach the Recorder as "close block_<name>".
            ad.findViewById(android.R.id.text1).performClick();
            ad.findViewById(android.R.id.closeButton).performClick();
            await(() -> recorder.events.contains("close block_" + name));
            // The failure message carries the adapter name and its recorded events.
            assertTrue(name + " " + recorder.events, recorder.events.contains("show block_" + name));
        }
        for (String event : new String[] {"8", "9"}) {
            // After all ten adapters, report events 8 and 9 must each have arrived once per
            // adapter, so ten times each.
            await(() -> reports(event).size() == 10);
        }
    }

    @Test
    public void altavelAndDianviewLoadAndShowThroughTheirSdks() throws Exception {
        BasePlatform altavel = InterstitialFactory.createPlatform("Altavel");
        Recorder altavelEvents = new Recorder();
        altavel.preload(activity, "climbtree", "interst", "", "block_altavel", altavelEvents);
        // Robolectric's WebView loads nothing: the Altavel ad page is finished by hand
        await(() -> field(field(altavel, "mInterstitialAd"), "frontWebView") != null);
        // Reflection is the only way to reach the WebView the Altavel ad holds, so the test can
        // finish its page load.
        WebView page = (WebView) field(field(altavel, "mInterstitialAd"), "frontWebView");
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        await(() -> altavel.getStatusCode("block_altavel") == 2);
        // Exactly one ready event, named with the block id given to preload.
        assertEquals("ready under the preload's block id", Arrays.asList("ready block_altavel"), altavelEvents.events);
        altavel.show(activity, "interst", "block_altavel");
        // Altavel shows by starting an activity. The test builds that activity from the intent's
        // class name so its views are created.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        Activity adActivity = Robolectric.buildActivity(Class.forName(shown.getComponent().getClassName()).asSubclass(Activity.class),
                shown).setup().get();
        // The first ImageButton found in the ad activity's view tree is its close button.
        find(adActivity.getWindow().getDecorView(), ImageButton.class).performClick();
        await(() -> altavelEvents.events.contains("close block_altavel"));
        assertTrue(altavelEvents.events.contains("show block_altavel"));

        BasePlatform dianview = InterstitialFactory.createPlatform("Dianview");
        Recorder dianviewEvents = new Recorder();
        dianview.preload(activity, "climbtree", "P-inter", "", "block_dianview", dianviewEvents);
        await(() -> dianview.getStatusCode("block_dianview") == 2);
        dianview.show(activity, "P-inter", "block_dianview");
        // Running the looper shows the posted dialog, and dismissing it must produce the close
        // callback.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().dismiss();
        await(() -> dianviewEvents.events.contains("close block_dianview"));
        assertTrue(dianviewEvents.events.contains("show block_dianview"));
        for (String event : new String[] {"8", "9"}) {
            // Two adapters ran in this test, so events 8 and 9 must arrive twice each.
            await(() -> reports(event).size() == 2);
        }
    }

    @Test
    public void meizuPreloadWhileReadyKeepsTheAdShowable() throws Exception {
        BasePlatform meizu = InterstitialFactory.createPlatform("Meizu");
        meizu.preload(activity, "1001", "2002", "", "block_meizu", new Recorder());
        await(() -> meizu.getStatusCode("block_meizu") == 2);
        // A second preload on an already loaded block must not reset its status, which is checked
        // without waiting.
        meizu.preload(activity, "1001", "2002", "", "block_meizu", new Recorder());
        assertEquals(2, meizu.getStatusCode("block_meizu"));
        meizu.show(activity, "2002", "block_meizu");
        shadowOf(Looper.getMainLooper()).idle();
        // The earlier load must still be showable after the repeated preload.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the object's runtime class, not its superclasses. A field
        // declared in a parent throws NoSuchFieldException.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Searches depth-first, root first, and returns the first view of the type, or null if none.
     * The loop condition fails at once for views that are not ViewGroups.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void nativeAdDrawnAsInterstitialDownloadsItsImagesAndShows() throws Exception {
        // GDT_YS loads a native ad and draws it as an interstitial card in its own window.
        BasePlatform platform = InterstitialFactory.createPlatform("GDT_YS");
        Recorder recorder = new Recorder();
        platform.preload(activity, "1001", "2002", "", "block_ys", recorder);
        await(() -> platform.getStatusCode("block_ys") == 2);
        platform.show(activity, "2002", "block_ys");
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        // The card is the newest window added to the window manager.
        View card = views.get(views.size() - 1);
        assertTrue(card.findViewById(5) != null);
        ((View) card.findViewById(5).getParent()).performClick();
        card.findViewById(4).performClick();
        // Clicking the parent of view 5 and then view 4 must yield click, show and close in
        // exactly that order.
        assertEquals(Arrays.asList("click block_ys", "show block_ys", "close block_ys"), recorder.events);
        await(() -> reports("9").size() == 1);
    }

    @Test
    public void nativeAdDrawnAsInterstitialGoesOnTheActivityShowIsGiven() throws Exception {
        BasePlatform platform = InterstitialFactory.createPlatform("GDT_YS");
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        platform.preload(first.get(), "1001", "2002", "", "block_ys", new Recorder());
        await(() -> platform.getStatusCode("block_ys") == 2);
        // The first activity is destroyed before show, so the card must be attached to the second.
        first.pause().stop().destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        platform.show(second, "2002", "block_ys");
        View card = lastWindow();
        assertSame(second, card.getContext());
        assertSame(second.getWindow().getAttributes().token, ((WindowManager.LayoutParams) card.getLayoutParams()).token);
    }

    @Test
    public void nativeAdDrawnAsInterstitialCreditsTheClickToTheAdOnScreen() throws Exception {
        BasePlatform platform = InterstitialFactory.createPlatform("GDT_YS");
        platform.preload(activity, "1001", "2002", "", "block_ys", new Recorder());
        await(() -> platform.getStatusCode("block_ys") == 2);
        platform.show(activity, "2002", "block_ys");
        View card = lastWindow();
        // Keeps the native data behind the card now on screen. The preload below swaps
        // nativeADDataRef for new data.
        PlainNativeData shown = (PlainNativeData) field(platform, "nativeADDataRef");
        platform.preload(activity, "1001", "2002", "", "block_ys", new Recorder());
        // Both checks are needed: the reference must have changed and the new load must have
        // finished before the old card is clicked.
        await(() -> field(platform, "nativeADDataRef") != shown && platform.getStatusCode("block_ys") == 2);
        ((View) card.findViewById(5).getParent()).performClick();
        // The click must be credited to the data the card was built from, not to the newer data.
        assertEquals(1, shown.clicks);
        assertEquals(0, ((PlainNativeData) field(platform, "nativeADDataRef")).clicks);
    }

    private View lastWindow() {
        // Runs pending main-looper work first, so a window added by a posted call is present.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        return views.get(views.size() - 1);
    }

    @Test
    public void failedLoadsReportFailureAndAdviewRetriesOnce() throws Exception {
        // Turns on Adview's retry. The assertion after the loop shows the flag is cleared once the
        // retry has been used.
        InterstitalAggregationSDK.getInstance().setAdviewIsRetry(true);
        for (String name : new String[] {"GDT", "Adview", "Yumi"}) {
            BasePlatform platform = InterstitialFactory.createPlatform(name);
            Recorder recorder = new Recorder();
            // An empty app key makes each of these three loads fail, and exactly one failed event
            // must be recorded per adapter.
            platform.preload(activity, "", "2002", "", "block_" + name, recorder);
            await(() -> platform.getStatusCode("block_" + name) == 4);
            assertEquals(name, Arrays.asList("failed block_" + name), recorder.events);
        }
        assertFalse(InterstitalAggregationSDK.getInstance().getAdviewIsRetry());
        BasePlatform inmobi = InterstitialFactory.createPlatform("Inmobi");
        // A non-numeric slot fails synchronously, so the status is read without waiting.
        inmobi.preload(activity, "1001", "not-a-number", "", "block_inmobi", new Recorder());
        assertEquals(4, inmobi.getStatusCode("block_inmobi"));
        BasePlatform meizu = InterstitialFactory.createPlatform("Meizu");
        // An empty block id leaves Meizu at status 0, read right away.
        meizu.preload(activity, "1001", "", "", "block_meizu", new Recorder());
        assertEquals(0, meizu.getStatusCode("block_meizu"));
        // An unrecognised name gives null rather than an adapter.
        assertNull(InterstitialFactory.createPlatform("Unknown"));
    }
}

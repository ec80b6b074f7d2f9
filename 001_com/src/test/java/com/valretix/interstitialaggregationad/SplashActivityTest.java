/*
 * Robolectric tests of the splash screen. Each test writes the manifest meta-data the splash
 * reads: an app key, an optional simcard switch and the activity to open afterwards. Some tests
 * also seed the "splashad" preferences with a cached config. The test then builds SplashActivity
 * and checks which activity it starts next, what it stores back in the preferences, what the
 * StubServer was asked and which numbered reports arrive. One server runs for the whole class and
 * is cleared before each test. The last two tests drive the GDT splash adapter directly and
 * inspect the overlays it adds to the window manager.
 */
package com.valretix.interstitialaggregationad;

import static com.valretix.interstitialaggregationad.AggregationTestSupport.await;
import static com.valretix.interstitialaggregationad.AggregationTestSupport.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valretix.interstitialaggregationad.AggregationTestSupport.Recorder;
import com.valretix.interstitialaggregationad.factory.SplashFactory;
import com.valretix.interstitialaggregationad.platform.BasePlatform;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Shared by every test in the class; it is started once in startServer and stopped once in
     * stopServer.
     */
    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Clearing here keeps requests recorded by an earlier test out of server.requests in this
        // one.
        server.clear();
        AggregationTestSupport.freshActivity();
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the preference file is empty before the activity reads
        // it. Without this, a config cached by an earlier test would make the splash show an ad.
        prefs().edit().clear().commit();
        splashAppKey("climbtree-splash");
    }

    private void splashAppKey(String appKey) throws Exception {
        splashMetaData(appKey, null);
    }

    /**
     * A null simcard still puts the key into the bundle, with a null value, which is what
     * splashAppKey relies on.
     */
    private void splashMetaData(String appKey, String simcard) throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("simcard", simcard);
        metaData.putString("splashappkey", appKey);
        // The activity to open is plain Activity, so tests recognise the game being opened by the
        // next started intent naming android.app.Activity.
        metaData.putString("splashactivityname", Activity.class.getName());
        // Writes the bundle into the package info that Robolectric's package manager hands back,
        // so the application's meta-data lookups see these values.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("splashad", Context.MODE_PRIVATE);
    }

    private void cacheConfig(String platform, String isShowView) {
        // Seeds a one-entry config for the given platform with rate "1", a lifeCycle of 600000 and
        // a lastUpdateTimestamp of now. isShowView is "1" only in the close-button test. viewDelay
        // "3000" matches the three-second looper idles used below.
        prefs().edit().putString("configs", "[{\"thirdPartyName\":\"" + platform + "\",\"thirdPartyAppkey\":\"1001\","
                        + "\"thirdPartyBlockId\":\"2002\",\"thirdPartyAppsecret\":\"\",\"rate\":\"1\"}]")
                .putString("blockId", "splash_main").putString("lifeCycle", "600000")
                .putString("lastUpdateTimestamp", String.valueOf(System.currentTimeMillis()))
                .putString("isShowView", isShowView).putString("viewDelay", "3000").commit();
    }

    @After
    public void tearDown() throws Exception {
        // Lets background work started by the test finish, so it cannot write preferences or
        // reports during the next test.
        AggregationTestSupport.settle();
    }

    @Test
    public void firstStartOpensTheGameAndFetchesTheSplashConfig() throws Exception {
        // setup() runs create, start and resume. With no cached config, the game activity is
        // started at once.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Activity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The config fetch runs in the background, so this polls until the stored configs contain
        // the server's Adview entry.
        await(() -> prefs().getString("configs", "").contains("Adview"));
        assertEquals("splash_main", prefs().getString("blockId", ""));
        StubServer.Request request = server.requests("getPicAdList").get(0);
        assertEquals("3", request.param("adType"));
        assertEquals("GDT,Adview,", request.param("adsList"));
        await(() -> reports("32").size() == 1);
        assertEquals(1, reports("31").size());
    }

    @Test
    public void cachedConfigShowsTheChosenSplashThenOpensTheGame() throws Exception {
        // Runs the same flow once per platform. The server is cleared each round, and cacheConfig
        // overwrites the previous round's preferences.
        for (String platform : new String[] {"GDT", "Adview"}) {
            server.clear();
            cacheConfig(platform, "0");
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            await(() -> reports("35").size() == 1);
            // While the ad is up, nothing has been started yet.
            assertNull(shadowOf(splash).peekNextStartedActivity());
            // Advancing the main looper by 3 seconds runs the viewDelay of 3000 ms, after which
            // the game activity is started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(Activity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            for (String event : new String[] {"33", "16", "35", "37"}) {
                await(() -> reports(event).size() == 1);
                // Every report row for these events carries the platform name at index 17 and "3"
                // at index 18, the same "3" sent as adType in the first test.
                assertEquals(platform, reports(event).get(0)[17]);
                assertEquals("3", reports(event).get(0)[18]);
            }
            await(() -> reports("32").size() == 1);
        }
    }

    @Test
    public void delayedCloseButtonOpensTheGameOnceAndLeavesNoWindow() throws Exception {
        cacheConfig("Adview", "1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second of looper time is enough for the delayed close button window to be added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        TextView close = null;
        // Walks every window root and keeps the last ViewGroup whose first child is a TextView,
        // which is the close button.
        for (View view : windows.getViews()) {
            if (view instanceof android.view.ViewGroup && ((android.view.ViewGroup) view).getChildAt(0) instanceof TextView) {
                close = (TextView) ((android.view.ViewGroup) view).getChildAt(0);
            }
        }
        assertEquals("关闭", close.getText().toString());
        close.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Activity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second start would show up here, for example from the 3-second timer still firing
        // after the click. Null proves the game was opened once.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The close button's window must have been removed, not just hidden.
        assertFalse(windows.getViews().contains(close.getParent()));
    }

    @Test
    public void simcardOpenShowsTheSplashOnlyWithAChineseOperator() throws Exception {
        splashMetaData("climbtree-splash", "open");
        cacheConfig("Adview", "0");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // This operator code is not a Chinese one, so with simcard "open" the splash skips the ad
        // and opens the game immediately.
        shadowOf(telephony).setSimOperator("310260");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Activity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // With a Chinese operator code, a second SplashActivity shows the ad, which the report
        // awaited below confirms.
        shadowOf(telephony).setSimOperator("46001");
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> reports("35").size() == 1);
    }

    @Test
    public void unusableConfigOpensTheGameAndAFailedFetchClearsIt() throws Exception {
        // Neither the app key nor the platform can be served. No ad is built, so the game opens,
        // and the failed fetch then empties the preferences.
        splashAppKey("no-such-app");
        cacheConfig("NoSuchPlatform", "0");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Activity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        await(() -> prefs().getAll().isEmpty());
        assertTrue(reports("32").isEmpty());
    }

    @Test
    public void gdtSplashIsDrawnOnTheActivityShowIsGiven() throws Exception {
        BasePlatform gdt = gdtSplash();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        gdt.preload(first.get(), "1001", "2002", "", "splash_main", new Recorder());
        // Destroying the first activity means show must attach to the activity it is given, not
        // the one used for preload.
        first.pause().stop().destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        gdt.show(second, "2002", "splash_main");
        View overlay = gdtOverlays().get(0);
        assertSame(second, overlay.getContext());
        // The overlay's window token must be the second activity's, or it would be bound to a dead
        // window.
        assertSame(second.getWindow().getAttributes().token, ((WindowManager.LayoutParams) overlay.getLayoutParams()).token);
    }

    @Test
    public void gdtSplashShownTwiceLeavesOneOverlay() throws Exception {
        BasePlatform gdt = gdtSplash();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        gdt.preload(activity, "1001", "2002", "", "splash_main", new Recorder());
        gdt.show(activity, "2002", "splash_main");
        // A repeated show must not stack a second overlay on the first.
        gdt.show(activity, "2002", "splash_main");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, gdtOverlays().size());
    }

    private static BasePlatform gdtSplash() {
        // The factory's platform check runs before the GDT adapter is created, the order both GDT
        // tests use.
        SplashFactory.judgeThirdPartySplashPlatform();
        return SplashFactory.createPlatform("GDT");
    }

    /** The full-screen overlays the GDT splash added to the window manager. */
    private List<View> gdtOverlays() {
        // Only RelativeLayout roots are counted, so the close-button window and other windows are
        // left out.
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof RelativeLayout) {
                overlays.add(view);
            }
        }
        return overlays;
    }
}

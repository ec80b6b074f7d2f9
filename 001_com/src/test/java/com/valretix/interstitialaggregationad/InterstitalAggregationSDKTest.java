/*
 * Tests InterstitalAggregationSDK end to end against a stub server: init, config fetch and
 * storage, readiness, show, reconnection and report lines. Each test clears the server's request
 * log and gets a fresh activity with the SDK singletons and stored config reset; the tear-down
 * waits until SDK threads go quiet so nothing carries into the next test. Most checks poll with
 * await, because config fetches, preloads and reports run off the main thread, and they read each
 * report the server got as a pipe-separated line split into fields.
 */
package com.valretix.interstitialaggregationad;

import static com.valretix.interstitialaggregationad.AggregationTestSupport.await;
import static com.valretix.interstitialaggregationad.AggregationTestSupport.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.meizu.advertise.api.AdManager;
import com.valretix.interstitialaggregationad.database.AdInfoDB;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InterstitalAggregationSDKTest {
    private static StubServer server;
    private Activity activity;
    /**
     * Read through getInstance every time, because freshActivity drops the singleton and a kept
     * reference would point at the old instance.
     */
    private final InterstitalAggregationSDK sdk() {
        return InterstitalAggregationSDK.getInstance();
    }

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
        server.clear();
        activity = AggregationTestSupport.freshActivity();
    }

    @After
    public void tearDown() throws Exception {
        AggregationTestSupport.settle();
    }

    @Test
    public void initFetchesConfigStoresItAndPreloads() throws Exception {
        File stalePicture = new File(AggregationAdConfiguration.AD_YS_PICTURE_ROOT_PATH, "stale");
        // A file placed in the picture folder before init, which init has to remove.
        assertTrue(stalePicture.getParentFile().mkdirs() && stalePicture.createNewFile());
        sdk().init(activity, "climbtree-ad");
        assertFalse("init clears the pictures of earlier native ads", stalePicture.exists());
        await(() -> BlockConfigManager.getInstance().getBlockConfigBeanList() != null);
        // The server's config for climbtree-ad has three blocks, held in memory and also stored in
        // the database.
        assertEquals(3, BlockConfigManager.getInstance().getBlockConfigBeanList().size());
        // The platform names of the config are sent in the adsList parameter of the picture-ad
        // list request.
        assertTrue(server.requests("getPicAdList").get(0).param("adsList").contains("Baidu"));
        assertEquals("1", AdInfoDB.queryGlobalConfig("climbtree-ad").supportNetworkType);
        assertEquals(3, AdInfoDB.queryBlockConfig().size());
        // The loop expects reports 15, 11, 12 and 14 to be in by the time a type-13 report has
        // arrived.
        await(() -> !reports("13").isEmpty());
        for (String event : new String[] {"15", "11", "12", "14"}) {
            assertFalse(event, reports(event).isEmpty());
        }
    }

    @Test
    public void getCacheReadyTurnsTrueOnceAPlatformOfTheBlockIsReady() throws Exception {
        sdk().init(activity, "climbtree-ad");
        // Checked straight after init, before the off-thread fetch and preload have made the block
        // ready.
        assertFalse(sdk().getCacheReady("interstitial_once"));
        await(() -> sdk().getCacheReady("interstitial_once"));
        assertFalse(sdk().getCacheReady("no_such_block"));
    }

    @Test
    public void showDisplaysTheReadyPlatformReportsItAndPreloadsAgain() throws Exception {
        sdk().init(activity, "climbtree-ad");
        await(() -> sdk().getCacheReady("interstitial_once"));
        sdk().show(activity, "interstitial_once");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Clicks the ad body, then the close button, so the loop below finds one report each of
        // types 16, 8, 10 and 9.
        ad.findViewById(android.R.id.text1).performClick();
        ad.findViewById(android.R.id.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (String event : new String[] {"16", "8", "10", "9"}) {
            await(() -> reports(event).size() == 1);
            // Field 13 holds the block id and field 17 the platform name.
            assertEquals("interstitial_once", reports(event).get(0)[13]);
            assertEquals("Baidu", reports(event).get(0)[17]);
        }
        // The type-14 reports for that platform go from one to two after the show, and the block
        // becomes ready again.
        await(() -> reports("14").stream().filter(line -> line[17].equals("Baidu")).count() == 2);
        await(() -> sdk().getCacheReady("interstitial_once"));
        sdk().show(activity, "interstitial_once");
        shadowOf(Looper.getMainLooper()).idle();
        // The block's daily limit is 1, so the second show opens no dialog and the latest dialog
        // is still the first one.
        assertTrue("the daily limit of 1 is used up", ShadowDialog.getLatestDialog() == ad);
    }

    @Test
    public void showRefusesABlockOutOfRateOrUnknown() throws Exception {
        sdk().init(activity, "climbtree-ad");
        // interstitial_off becomes ready but its rate refuses it, and no_such_block is not
        // configured; neither may open a dialog or send a type-16 report.
        await(() -> sdk().getCacheReady("interstitial_off"));
        sdk().show(activity, "interstitial_off");
        sdk().show(activity, "no_such_block");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(reports("16").isEmpty());
    }

    @Test
    public void reconnectFetchesTheConfigAndTeardownStopsListening() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network, init makes no global config request until a connectivity broadcast
        // arrives while Wi-Fi is connected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        sdk().init(activity, "climbtree-ad");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests("getGlobalConfig").isEmpty());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> BlockConfigManager.getInstance().getBlockConfigBeanList() != null);
        // onDestory must unregister the connectivity receiver, leaving none for the broadcast.
        sdk().onDestory();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
    }

    @Test
    public void eventReportIsThe19FieldLine() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        sdk().init(activity, "climbtree-ad");
        await(() -> !reports("15").isEmpty());
        String[] line = reports("15").get(0);
        // split with limit -1 keeps empty trailing fields, so all 19 are counted; fields 2 and 3
        // are the app key given to init and the second value freshActivity passes to
        // initAnalysisBuilder.
        assertEquals(19, line.length);
        assertEquals("0.19.1", line[1]);
        assertEquals("climbtree-ad", line[2]);
        assertEquals("CURRENT00000", line[3]);
        assertEquals("5", line[12]);
        assertEquals("0", line[15]);
        assertEquals("1", line[18]);
        assertFalse(line[6].isEmpty() || line[14].isEmpty());
    }

    @Test
    public void initStopsWithoutWritableStorageOrAppKey() throws Exception {
        // The first init runs without storage permission, the second with permission but unmounted
        // storage; neither may create the database file or load a config.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sdk().init(activity, "climbtree-ad");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        sdk().init(activity, "climbtree-ad");
        AggregationTestSupport.settle();
        assertFalse("no database without storage",
                new File(AggregationAdConfiguration.AD_PICTURE_DATABASE_ROOT_PATH, AggregationAdConfiguration.AD_DATABASE_NAME).exists());
        assertNull(BlockConfigManager.getInstance().getBlockConfigBeanList());
        try {
            // An empty app key throws IllegalArgumentException at once.
            sdk().init(activity, "");
            fail("an empty app key must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void failedConfigRequestFallsBackToTheStoredConfig() throws Exception {
        // The server answers an unknown app key without a config, so nothing is loaded and no
        // type-12 report is sent.
        sdk().init(activity, "no-such-app");
        await(() -> !server.requests("getGlobalConfig").isEmpty());
        AggregationTestSupport.settle();
        assertNull(BlockConfigManager.getInstance().getBlockConfigBeanList());
        assertTrue(reports("12").isEmpty());

        sdk().init(activity, "climbtree-ad");
        await(() -> BlockConfigManager.getInstance().getBlockConfigBeanList() != null);
        AggregationTestSupport.settle();
        // A good init has stored the config; freshActivity(true) resets the singletons but keeps
        // the stored files, so with the server stopped the next init must load the three blocks
        // from storage.
        activity = AggregationTestSupport.freshActivity(true);
        StubServer.stop();
        try {
            sdk().init(activity, "climbtree-ad");
            await(() -> BlockConfigManager.getInstance().getBlockConfigBeanList() != null);
            assertEquals(3, BlockConfigManager.getInstance().getBlockConfigBeanList().size());
        } finally {
            // Restarted even on failure so later tests in this class have a server; the static
            // field must point at the new instance.
            server = StubServer.start();
        }
    }

    @Test
    public void registerMeizuStartsTheMeizuSdk() {
        // The key given to registerMeizu is read back from the appKey field of AdManager.
        sdk().registerMeizu(RuntimeEnvironment.getApplication(), "mz-climbtree");
        assertEquals("mz-climbtree", AdManager.appKey);
    }
}

/*
 * Tests the game activity through the same public methods Unity calls, against a stub server that
 * one class-wide StubServer.start brings up. Each test builds a fresh UnityPlayerActivity through
 * its full setup, acts on it, and checks what Whale, VideoAdControlSdk and UnityPlayer recorded,
 * the reports the server got, or the dialogs and toasts left on the main looper. The tear-down
 * first waits for SDK threads to go quiet and only then empties the shared recording lists and
 * resets the paid flag, so work one test started cannot land in the next test's records.
 */
package com.lanlenex.lib;

import static com.valretix.interstitialaggregationad.AggregationTestSupport.await;
import static com.valretix.interstitialaggregationad.AggregationTestSupport.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.aggregationad.videoAdControlDemo.VideoAdControlSdk;
import com.idsky.single.pack.Whale;
import com.lanlenex.climbtree.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.valretix.interstitialaggregationad.AggregationTestSupport;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.SplashActivity;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;

/** The game activity as Unity drives it: launched through the app's manifest, then called by name. */
@RunWith(RobolectricTestRunner.class)
public class SkynetBaseUnityActivityTest {
    /**
     * Started once for the class and cleared before each test, so its request list holds only the
     * running test's traffic.
     */
    private static StubServer server;
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity game;
    /** Whale calls made before the game activity: the application's, as this test's app was created. */
    private int beforeLaunch;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void launch() {
        server.clear();
        // Taken before setup, so every entry from this index on belongs to the activity alone.
        beforeLaunch = Whale.calls.size();
        // setup() drives create, start, postCreate, resume and visible, so the activity is already
        // resumed when a test body begins.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        game = controller.get();
    }

    @After
    public void forget() throws Exception {
        // Settling must come before the clears below; a late SDK callback would otherwise append
        // to a list that was just emptied and show up in the next test.
        AggregationTestSupport.settle();
        Whale.calls.clear();
        // The paid flag is static, so the purchase test's true value must not carry into other
        // tests.
        Whale.setPaidForTest(false);
        VideoAdControlSdk.calls.clear();
        UnityPlayer.messages.clear();
    }

    private static String lastMessage() {
        // Throws IndexOutOfBoundsException when nothing has been sent to Unity yet, so a test
        // expecting a message fails there.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void launchInitsWhaleLogsInAsGuestAndForwardsTheLifecycle() {
        // The application's two hooks are the last entries before launch, which holds only if no
        // other Whale call falls between app creation and this activity's setup.
        assertEquals(Arrays.asList("onAppAttachBaseContext", "onAppCreate"), Whale.calls.subList(beforeLaunch - 2, beforeLaunch));
        controller.pause().stop().destroy();
        // After the full lifecycle, the activity's own calls run initialize, guestLogin, then one
        // per lifecycle step; VideoAdControlSdk gets no onDestroy here, unlike after the video
        // init in the reward test.
        assertEquals(Arrays.asList("initialize", "guestLogin", "onStart", "onResume", "onPause", "onStop", "onDestroy"),
                Whale.calls.subList(beforeLaunch, Whale.calls.size()));
        assertEquals(Arrays.asList("onStart", "onResume", "onPause", "onStop"), VideoAdControlSdk.calls);
    }

    @Test
    public void purchaseFailsWhileUnpaidAndIsBoughtWhenPaid() {
        // With the paid flag off, the purchase ends in onTransactionFailed; each message reads as
        // object, method and argument, like Object.method(arg).
        game.purchaseProduct("gold100");
        assertEquals("_InAppPurchaseManager.onTransactionFailed(gold100)", lastMessage());
        Whale.setPaidForTest(true);
        game.purchaseProduct("gold100");
        assertEquals("_InAppPurchaseManager.onProductBought(gold100)", lastMessage());
    }

    @Test
    public void exitDialogCancelKeepsTheGameAndConfirmFinishesIt() {
        // Negative runs first so the second round opens a new dialog on a game still running; the
        // reverse order would finish the activity on the first click.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            game.showExit("");
            // Idling runs whatever showExit posted to the main looper before the latest dialog is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, game.isFinishing());
        }
    }

    @Test
    public void gamePauseQueriesRedeemAndToast() {
        game.onGamePause();
        // Pausing asks whether function 100 is supported; here it is not, so no callFunction 100
        // follows.
        assertTrue(Whale.calls.contains("isFunctionSupported 100"));
        assertFalse("an unsupported function is not called", Whale.calls.contains("callFunction 100"));
        assertTrue(game.isMusicEnable());
        assertFalse(game.isOperatorVersion());
        assertTrue(game.isTiShen());
        game.redeem("CODE");
        assertTrue(Whale.calls.contains("showRedeemView"));
        game.showToast("saved");
        // The toast is read only after the looper has run what showToast posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardVideoIsReadyAfterInitAndItsCloseRewardsTheGame() {
        // isReady is false for the block id until init registers it.
        assertFalse("no video before init", game.aggregation_videoAd_isReady("video_main"));
        game.aggregation_videoAd_init("climbtree-video", "video_main");
        assertTrue(game.aggregation_videoAd_isReady("video_main"));
        game.aggregation_videoAd_show("video_main");
        shadowOf(Looper.getMainLooper()).idle();
        // After show and idle, the last message tells Unity it may grant the reward for
        // video_main.
        assertEquals("AggregationVideoAd.SetCallback(AggregationVideoAdCanSendReward,video_main)", lastMessage());
        controller.pause().stop().destroy();
        assertTrue(VideoAdControlSdk.calls.contains("onDestroy"));
    }

    @Test
    public void interstitialInitThenShowShowsAnAdThroughTheAggregationSdk() throws Exception {
        AggregationTestSupport.freshActivity();
        game.aggregation_InterstitalAd_init("climbtree-ad");
        // init fetches its config from the stub server off the main thread, so the test waits for
        // the block to become ready instead of checking at once.
        await(() -> InterstitalAggregationSDK.getInstance().getCacheReady("interstitial_once"));
        game.show_intersitial_ad("interstitial_once");
        // One type-8 report for the show; field 13 of the pipe-separated line holds the block id.
        await(() -> reports("8").size() == 1);
        assertEquals("interstitial_once", reports("8").get(0)[13]);
    }

    @Test
    public void destroyStopsTheInterstitialSdkListeningForTheNetwork() throws Exception {
        AggregationTestSupport.freshActivity();
        ConnectivityManager connectivity = game.getSystemService(ConnectivityManager.class);
        // With no active network, init cannot fetch at once and listens for connectivity
        // broadcasts; the two checks show the receiver exists and that destroying the activity
        // unregisters it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        game.aggregation_InterstitalAd_init("climbtree-ad");
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).isEmpty());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).isEmpty());
    }

    @Test
    public void splashOpensTheGameAtOnceThenAfterTheSplashAdOnceConfigured() throws Exception {
        // The stored config is deleted, so the first splash finds no splash-ad setup and starts
        // the game at once.
        AggregationTestSupport.freshActivity();
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // Waits until the first splash has saved a config containing Adview in its splashad
        // preferences, which gives the second splash an ad to show.
        await(() -> game.getSharedPreferences("splashad", Activity.MODE_PRIVATE).getString("configs", "").contains("Adview"));
        // Cleared so reports("35") counts only what the second splash sent.
        server.clear();
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> reports("35").size() == 1);
        // While the splash ad runs nothing has been started; after three seconds of looper time
        // the game activity is.
        assertEquals(null, shadowOf(second).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void priceLookupTakesTheEqualOrNearestLowerPriceOfTheRunningGame() throws Exception {
        // For this app's package there is no price table, so the lookup gives an empty string;
        // getRealKeyStr then returns the key passed to that lookup.
        assertEquals("no table for this package", "", kmlMapHelp.getInstace(game).getMapKeyStr("gold", 6));
        assertEquals("gold", kmlMapHelp.getInstace(game).getRealKeyStr());
        // The singleton is dropped by reflection so the next getInstace builds one for a package
        // that has a table; it is dropped again at the end so later tests get a new one.
        Field instance = kmlMapHelp.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        kmlMapHelp help = kmlMapHelp.getInstace(new Activity() {
            @Override
            public String getPackageName() {
                return "com.imangi.templerun2";
            }
        });
        // 6 and 11 give the same name, so under the equal-or-nearest-lower rule no other price
        // lies above that entry's and up to 11; 0 finds nothing because no price is 0 or less.
        assertEquals("TempleRun2_24Diamonds_V2", help.getMapKeyStr("a", 6));
        assertEquals("TempleRun2_24Diamonds_V2", help.getMapKeyStr("b", 11));
        assertEquals("", help.getMapKeyStr("c", 0));
        assertEquals("c", help.getRealKeyStr());
        instance.set(null, null);
    }
}

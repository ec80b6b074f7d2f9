package com.altavel.adsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.utils.NetworkUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * What the Altavel tests share: the stand-in server, a fresh SDK state, waiting for the HTTP
 * worker, running DownloadService, finding views and tracks. Each test's requests end with it.
 */
abstract class AltavelTestCase {
    static StubServer server;
    Application app;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void resetSdk() {
        server.clear();
        app = RuntimeEnvironment.getApplication();
        resetStatics();
    }

    @After
    public void endRequests() throws Exception {
        awaitRequestsDone();
    }

    /**
     * Robolectric keeps static state between tests: start each one as a new process would, on a
     * Wi-Fi network that has a type name and an SSID, as devices report them.
     */
    void resetStatics() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        ReflectionHelpers.setField(AdManager.getInstance(), "isInited", false);
        VideoAd.getInstance().setVideoAdListener(null);
        ReflectionHelpers.setStaticField(NetworkUtil.class, "instance", null);
        AdManager.interstLastUpdate = 0;
    }

    /** Runs the main looper until the condition holds (the HTTP worker answers there), or fails. */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Waits until HttpUtil's worker has run every request queued so far: one queued last has been
     * answered.
     */
    static void awaitRequestsDone() throws Exception {
        boolean[] done = new boolean[1];
        HttpUtil.AddTaskToQueueTail("http://stat.adserver.example/phone/track.php?ev=done", 260, new ClickParser(),
                new TaskEntity.OnResultListener() {
                    public void onResult(Object result) {
                        done[0] = true;
                    }

                    public void onError(Object result) {
                        done[0] = true;
                    }
                });
        waitUntil("the queued requests", () -> done[0]);
    }

    /** Runs the DownloadService start that the SDK asked for, to its end. */
    void runService() throws Exception {
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitUntil("the service's work", () -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /** The track request with the given ev, waiting for it. */
    static StubServer.Request awaitTrack(String ev) throws Exception {
        StubServer.Request[] found = new StubServer.Request[1];
        waitUntil("track " + ev, () -> {
            for (StubServer.Request r : server.requests("track.php")) {
                if (ev.equals(r.param("ev"))) {
                    found[0] = r;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static int count(String ev) {
        int n = 0;
        for (StubServer.Request r : server.requests("track.php")) {
            n += ev.equals(r.param("ev")) ? 1 : 0;
        }
        return n;
    }

    static <T extends View> T find(View root, Class<T> type) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (type.isInstance(v)) {
                return type.cast(v);
            }
            if (v instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                    views.add(((ViewGroup) v).getChildAt(c));
                }
            }
        }
        return null;
    }

    /** What the page's chrome client answers when a page of the given origin asks for the location. */
    static String locationAnswer(Activity activity, String origin) {
        String[] answer = new String[1];
        shadowOf(find(activity.getWindow().getDecorView(), WebView.class)).getWebChromeClient()
                .onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> answer[0] = o + " " + allow + " " + retain);
        return answer[0];
    }

    /** Records the interstitial callbacks in order. */
    static final class Events implements InterstitialAdListener {
        final List<String> list = new ArrayList<>();

        public void onInterstitialAdReady() {
            list.add("ready");
        }

        public void onInterstitialAdFailed(String reason) {
            list.add("failed:" + reason);
        }

        public void onInterstitialAdShow() {
            list.add("show");
        }

        public void onInterstitialAdClick() {
            list.add("click");
        }

        public void onInterstitialAdClose() {
            list.add("close");
        }
    }
}

package com.dorrarex.SDK;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/**
 * Starts the stand-in ad server, gives each test a Dorrarex singleton as the process has it at
 * launch (its state otherwise outlives a test), and removes the crash handler that start installs.
 * Each test's SDK work ends with the test: its threads post their results to the singleton's
 * handler, which would run them against the next test's SDK. Network is on (mobile, no Wi-Fi) as
 * Robolectric starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DorrarexTestBase {
    static final String APP_ID = "dorrarex-demo";
    static final String APP_KEY = "dorrarex-demo-key";

    static StubServer server;
    Application app;
    final Calls calls = new Calls();
    private Thread.UncaughtExceptionHandler defaultHandler;
    /** When waitFor first saw the config loaded, which starts the SDK's timers; 0 if not yet. */
    private static long configLoadedAt;

    /** Records the SDK's callbacks as text, e.g. "playable true". */
    static class Calls implements EventListener {
        final List<String> list = Collections.synchronizedList(new ArrayList<String>());

        @Override public void onAdStart(String adId) { list.add("start " + adId); }
        @Override public void onAdEnd(String adId, boolean finished, boolean actioned) { list.add("end " + adId + " " + finished + " " + actioned); }
        @Override public void onAdUnavailable(String reason) { list.add("unavailable " + reason); }
        @Override public void onAdPlayableChanged(boolean playable) { list.add("playable " + playable); }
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
    public void freshSdk() throws Exception {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        configLoadedAt = 0;
        PreloadManager.getInstance().cancelDownloads();
        Dorrarex sdk = Dorrarex.sharedInstance();
        Constructor<Dorrarex> constructor = Dorrarex.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Dorrarex fresh = constructor.newInstance();
        for (Field field : Dorrarex.class.getDeclaredFields()) {
            field.setAccessible(true);
            if (!Modifier.isStatic(field.getModifiers())) {
                field.set(sdk, field.get(fresh));
            } else if (field.getType() == boolean.class) {
                field.setBoolean(null, false);
            }
        }
        set(PreloadManager.class, null, "cacheDirPath", null);
        set(PreloadManager.class, PreloadManager.getInstance(), "preloadList", null);
        set(DeviceInfoStore.class, null, "pendingRecords", null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        server.clear();
    }

    /**
     * Removes the crash handler (so no exception ends the run), lets the timers that loading the
     * config started run once (1 s later; the next run is 10 minutes later) and waits until no
     * thread runs the SDK's code for 200 ms. What they posted to the main looper is dropped when
     * Robolectric resets it after the test.
     */
    @After
    public void endSdkWork() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        if (configLoaded()) {
            long firstRun = (configLoadedAt == 0 ? System.nanoTime() : configLoadedAt) + TimeUnit.SECONDS.toNanos(1);
            TimeUnit.NANOSECONDS.sleep(firstRun - System.nanoTime());
        }
        long end = System.currentTimeMillis() + 15000;
        for (int quietChecks = 0; quietChecks < 10; Thread.sleep(20)) {
            List<String> busy = sdkThreads();
            assertTrue("SDK threads still running: " + busy, busy.isEmpty() || System.currentTimeMillis() < end);
            quietChecks = busy.isEmpty() ? quietChecks + 1 : 0;
        }
    }

    /** Threads other than this one with the SDK's code on their stack, or just started (no stack yet). */
    static List<String> sdkThreads() {
        List<String> busy = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            boolean sdk = !thread.getKey().isDaemon() && thread.getValue().length == 0;
            for (StackTraceElement frame : thread.getValue()) {
                sdk |= frame.getClassName().startsWith("com.dorrarex.SDK.");
            }
            if (sdk && thread.getKey() != Thread.currentThread()) {
                busy.add(thread.getKey().getName());
            }
        }
        return busy;
    }

    private static boolean configLoaded() {
        try {
            Field field = Dorrarex.class.getDeclaredField("configLoaded");
            field.setAccessible(true);
            return field.getBoolean(Dorrarex.sharedInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Starts the SDK as a game does, and lets its connectivity receiver hear that the device is online. */
    void start() {
        Dorrarex sdk = Dorrarex.sharedInstance();
        sdk.addEventListeners(calls);
        sdk.startWithAppID(app, APP_ID, APP_KEY);
        sdk.onResume();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Starts the SDK and waits until its preload list is cached and an ad is playable. */
    void startPlayable() throws InterruptedException {
        start();
        waitFor("an ad to be playable", () -> calls.list.contains("playable true"));
    }

    void wifiOn() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(7), wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** The SDK's cache folder, "<cache dir>/DorrarexAD". */
    static String root() {
        return PreloadManager.resolveCacheDirectory(null);
    }

    /** Waits, running the main thread's posted work, for a request to the API path, e.g. "active". */
    static StubServer.Request awaitRequest(String path) throws InterruptedException {
        String pathEnd = "/" + path + "/" + APP_ID;
        waitFor("a request to " + path, () -> !server.requests(pathEnd).isEmpty());
        List<StubServer.Request> found = server.requests(pathEnd);
        return found.get(found.size() - 1);
    }

    /** Runs the main thread's posted work until the condition holds, for up to 15 s. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (configLoadedAt == 0 && configLoaded()) {
                configLoadedAt = System.nanoTime();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}

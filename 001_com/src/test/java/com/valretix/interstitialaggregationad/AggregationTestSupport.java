package com.valretix.interstitialaggregationad;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.valretix.interstitialaggregationad.factory.InterstitialFactory;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** Shared set-up for the aggregation SDK tests: a fresh SDK, a started activity and the stand-in server's report lines. */
public final class AggregationTestSupport {

    private AggregationTestSupport() {
    }

    public static Activity freshActivity() throws Exception {
        return freshActivity(false);
    }

    /** Grants storage, mounts the sdcard, forgets the SDK singletons (and the stored config unless kept) and starts an activity. */
    public static Activity freshActivity(boolean keepStoredConfig) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (Object[] field : new Object[][] {{InterstitalAggregationSDK.class, "interstitalAggregationSDK"},
                {BlockConfigManager.class, "sBlockConfigManager"}}) {
            java.lang.reflect.Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        InterstitialFactory.onDestory();
        if (!keepStoredConfig) {
            delete(new File(AggregationAdConfiguration.AD_ROOT_PATH));
        }
        AnalysisBuilder.getInstance().initAnalysisBuilder(app, "climbtree-ad", "CURRENT00000");
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** Runs main-looper work until the condition holds, for at most 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Ends the SDK work a test started, so none reaches the next test: waits until no other thread runs the SDK's or an
     * ad SDK's code (config fetch, reports, downloads; threads parked waiting for work don't count) and the main looper
     * has nothing due, for at most 15 s.
     */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        for (int quietChecks = 0; quietChecks < 5; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = sdkThreadRunning();
            if (busy && System.currentTimeMillis() > end) {
                throw new AssertionError("SDK work still running");
            }
            quietChecks = busy ? 0 : quietChecks + 1;
        }
    }

    private static boolean sdkThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            boolean running = thread.getKey() != Thread.currentThread() && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED);
            for (int i = 0; running && i < thread.getValue().length; i++) {
                String name = thread.getValue()[i].getClassName();
                if (name.startsWith("com.valretix.") || name.startsWith("com.zalbevo.") || name.startsWith("com.altavel.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Records the aggregation callbacks as "ready", "show", "click", "close" and "failed", each with its block id. */
    public static final class Recorder implements InterstitialAggregationAdEventListener {
        public final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onAdClick(Activity activity, String blockId) {
            events.add("click " + blockId);
        }

        @Override
        public void onAdShow(Activity activity, String blockId) {
            events.add("show " + blockId);
        }

        @Override
        public void onAdFailed(Activity activity, String blockId) {
            events.add("failed " + blockId);
        }

        @Override
        public void onAdClose(Activity activity, String blockId) {
            events.add("close " + blockId);
        }

        @Override
        public void onCacheReady(Activity activity, String blockId) {
            events.add("ready " + blockId);
        }
    }

    /** The report lines the stand-in server got for an event type (field 4). */
    public static List<String[]> reports(String eventType) {
        List<String[]> found = new ArrayList<>();
        for (StubServer.Request request : StubServer.start().requests("/stat")) {
            String[] fields = request.bodyText().split("\\|", -1);
            if (fields.length > 4 && fields[4].equals(eventType)) {
                found.add(fields);
            }
        }
        return found;
    }
}

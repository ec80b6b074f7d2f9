package com.zalbevo.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.StubServer;

/**
 * The stand-in server around each test class, waiting on the SDK's background work (each test ends
 * only once none runs), and the video ad list.
 */
abstract class ZalbevoTesting {
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** The SDK's request pool and its own threads run on after a test's last check: wait them out. */
    @After
    public void awaitSdkWork() throws Exception {
        final int[] quiet = {0};
        // Two quiet looks in a row: at one look a pooled task may be just between two threads.
        waitFor(() -> {
            quiet[0] = sdkCodeRunning() ? 0 : quiet[0] + 1;
            return quiet[0] >= 2;
        });
    }

    private static boolean sdkCodeRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.zalbevo.video.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs posted main-thread work until the condition holds; fails after 15 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Video SDK init as the app id's app: track id and ad list land in the preferences. */
    static void loadVideoList(final Context context) throws Exception {
        StorageUtils.setPreference(context, "app_id", "app-1");
        VideoRequests.runTask(new LoadVideoTask(context, "app-1", new NoopCallback()));
        waitFor(() -> !TextUtils.isEmpty(StorageUtils.getPreference(context, "videolist", "")));
    }
}

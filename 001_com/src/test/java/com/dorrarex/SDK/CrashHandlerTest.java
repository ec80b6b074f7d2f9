/*
 * Checks that starting the SDK installs a default uncaught-exception handler that writes a crash
 * log and then exits with status 1. A SecurityManager that refuses exit turns the exit into a
 * SecurityException the test can catch, and the previous manager is restored afterwards. The crash
 * log directory must then hold one time-stamped file with the messages of both the exception and
 * its cause.
 */
package com.dorrarex.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class CrashHandlerTest extends DorrarexTestBase {

    /** Keeps the handler's System.exit from ending the test run. */
    @SuppressWarnings("removal")
    private static class NoExit extends SecurityManager {
        /**
         * Allows every other permission check, so only the exit is blocked.
         */
        @Override public void checkPermission(Permission permission) { }
        @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
    }

    @Test
    @SuppressWarnings("removal")
    public void anUncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Dorrarex.sharedInstance().startWithAppID(app, APP_ID, APP_KEY);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("game crashed", new RuntimeException("its cause")));
        } catch (SecurityException exit) {
            assertEquals("exit 1", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        File[] logs = new File(Dorrarex.sharedInstance().getCrashLogPath()).listFiles();
        assertEquals(1, logs.length);
        // The name is the prefix, the date, the time to the second, then one more number.
        assertTrue(logs[0].getName().matches("DorrarexSDK-\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d-\\d+\\.log"));
        String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("game crashed"));
        assertTrue(text.contains("its cause"));
    }
}

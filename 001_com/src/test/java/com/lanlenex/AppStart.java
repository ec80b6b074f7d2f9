package com.lanlenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;
import com.valretix.interstitialaggregationad.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;

/**
 * Starts the app as Android would, under Robolectric, with the stand-in server up: the application
 * (DSApplication), the launcher (SplashActivity), then the game activity it opens. Then it plays
 * Unity's part: it calls the game activity's public methods listed in -Dunity.calls ("name arg arg;
 * name arg"), runs the main looper after each, and prints each result with what appeared on screen
 * (toast, dialog, started activity), then every message the app sends to Unity and the requests the
 * stand-in server got. Run by the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // As on a device: shared storage is there, Wi-Fi is on (with its type name and SSID), and
            // the manifest's permissions are granted as an install grants them.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
            shadowOf(wifiInfo).setSSID("HomeNet");
            shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
            String[] permissions = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(permissions);
            System.out.println("started " + app.getClass().getName());

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            System.out.println("launcher " + splash.getClass().getName());
            Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                runLooper(100);
                next = shadowOf(splash).getNextStartedActivity();
            }
            if (next == null) {
                throw new IllegalStateException("the splash screen opened no game activity");
            }
            Activity game = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("game " + game.getClass().getName());

            int toasts = ShadowToast.shownToastCount();
            Dialog dialog = ShadowDialog.getLatestDialog();
            for (String call : System.getProperty("unity.calls", "").split(";")) {
                String[] words = call.trim().split("\\s+");
                if (words[0].isEmpty()) {
                    continue;
                }
                Object[] args = Arrays.copyOfRange(words, 1, words.length);
                Method method = method(game.getClass(), words[0], args.length);
                Object result = method.invoke(game, args);
                runLooper(2000);
                System.out.println("call " + call.trim() + " -> " + (method.getReturnType() == void.class ? "done" : result));
                // What appeared on screen: a new toast, a dialog that opened, the activities started.
                if (ShadowToast.shownToastCount() > toasts) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
                }
                if (ShadowDialog.getLatestDialog() != dialog) {
                    dialog = ShadowDialog.getLatestDialog();
                    System.out.println("  dialog " + describe(dialog));
                }
                for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                    System.out.println("  activity " + (started.getComponent() == null ? started : started.getComponent().getClassName()));
                }
            }
            System.out.println("messages to Unity:");
            for (String message : UnityPlayer.messages) {
                System.out.println("  " + message);
            }
            System.out.println("requests the stand-in server got:");
            for (StubServer.Request request : server.requests()) {
                System.out.println("  " + request);
            }
        } finally {
            StubServer.stop();
        }
    }

    /** The dialog's class, and for an alert dialog its message and the labels of its buttons. */
    private static String describe(Dialog dialog) {
        String text = dialog.getClass().getName();
        if (dialog instanceof AlertDialog) {
            text += " \"" + shadowOf((AlertDialog) dialog).getMessage() + "\"";
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    text += " [" + button.getText() + "]";
                }
            }
        }
        return text;
    }

    private static Method method(Class<?> type, String name, int stringArgs) throws NoSuchMethodException {
        Class<?>[] parameters = new Class<?>[stringArgs];
        Arrays.fill(parameters, String.class);
        return type.getMethod(name, parameters);
    }

    /** Runs the main looper for the given real time, so replies from other threads are handled too. */
    private static void runLooper(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}

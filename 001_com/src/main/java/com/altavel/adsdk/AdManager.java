/*
 * Process-wide singleton that sets up the SDK once. initAdManager creates two folders on external
 * storage, initializes the app, device, configuration and geo modules, and stores the app id. When
 * the configured "c" value is "mi", it also starts MiAdTracker. It then schedules a one-shot
 * wakeup alarm 15 minutes ahead that broadcasts ACTION_START_UP to PackageReceiver. The static
 * track methods forward events to MiAdTracker under the same "mi" check and swallow every error,
 * so tracking can never break ad flow.
 */
package com.altavel.adsdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;

import com.mi.adtracker.MiAdTracker;
import com.altavel.adsdk.utils.PreferencesHelper;

import java.io.File;

public final class AdManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AdManager instance = new AdManager();
    private boolean isInited = false;
    public static long interstLastUpdate = 0;
    public static long splashLastUpdate = 0;

    public static AdManager getInstance() {
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void initAdManager(Context context, String appId) {
        // isInited is set after all three blocks even if they failed, so a failed initialization
        // is not retried on later calls.
        if (!isInited) {
            try {
                File dir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "Altavel/Data/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                dir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "Altavel/Download/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // These calls share one try block: if one throws, the calls after it are skipped,
                // so a DeviceInfo failure also skips configuration, geo and app id saving.
                AppInfo.initAppInfo(context);
                DeviceInfo.initDeviceInfo(context);
                ConfigureModule.initConfigModule(context, appId);
                GeoInfo.initGeoInfo(context);
                PreferencesHelper.getInstance(context).saveAppid(appId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                // A null configuration value throws on toString, and the error is swallowed, so
                // the tracker is simply not started.
                if (ConfigureModule.getConfigureData("", "c").toString().equals("mi")) {
                    MiAdTracker.trackInit(context, "YOUR_MI_AD_TRACKER_KEY");
                }
            } catch (Throwable ignored) {
            }
            try {
                Intent intent = new Intent(context, PackageReceiver.class);
                intent.setAction(Constants.ACTION_START_UP);
                intent.setPackage(context.getPackageName());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    // Lets the broadcast reach the app even when it is in the stopped state.
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // 15 * 60 * 1000 = 900,000 ms.
                int requestCode = 1, timeCycle = 15 * 60 * 1000;//间隔时间为 15 分钟
                // FLAG_NO_CREATE returns null when no matching broadcast exists yet. Both branches
                // then do the same thing: cancel any pending alarm and set a single one 15 minutes
                // from now, so each initialization pushes the alarm forward.
                PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE);
                if (pi == null) {
                    pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.cancel(pi);
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeCycle, pi);
                } else {
                    pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.cancel(pi);
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeCycle, pi);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isInited = true;
        }
    }

    /**
     * Each of these hooks forwards to MiAdTracker only when the configured channel is "mi", and
     * any error is ignored.
     */
    static void trackRequestAd() {
        try {
            if (ConfigureModule.getConfigureData("", "c").toString().equals("mi")) {
                MiAdTracker.trackRequestAd();
            }
        } catch (Throwable ignored) {
        }
    }

    static void trackShowAd() {
        try {
            if (ConfigureModule.getConfigureData("", "c").toString().equals("mi")) {
                MiAdTracker.trackShowAd();
            }
        } catch (Throwable ignored) {
        }
    }

    static void trackFetchedAd() {
        try {
            if (ConfigureModule.getConfigureData("", "c").toString().equals("mi")) {
                MiAdTracker.trackFetchedAd();
            }
        } catch (Throwable ignored) {
        }
    }
}

/*
 * Checks the SDK's start-up and heartbeat paths against a stub server. Init fetches the config
 * once a day and saves it. It also schedules an alarm whose intent, sent through PackageReceiver
 * and DownloadService, produces a heartbeat and the next alarm. Further tests check that
 * heartbeats report downloaded apps that are no longer installed through stay requests. They also
 * check that the Wi-Fi network name reaches the server unchanged.
 */
package com.altavel.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWifiInfo;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest extends AltavelTestCase {
    /**
     * The next alarm scheduled on the Robolectric AlarmManager, which the tests use to read the
     * alarm's intent and to check that another alarm was set.
     */
    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void initLoadsConfigAndTheAlarmSendsHeartbeats() throws Exception {
        AdManager.getInstance().initAdManager(app, "demo1");
        StubServer.Request config = server.await("config.php", 5000);
        // The config request carries the app id and the package name as query parameters.
        assertEquals("c=wzhl&appid=demo1&pkg=com.lanlenex.climbtree&ext=none", config.query);
        // The config counts as saved once its stored time equals today. That date is also what
        // stops the fetch later in this test.
        waitUntil("the config to be saved", () -> PreferencesHelper.getInstance(app).getConfigTime() == DeviceInfo.getToday());
        // These values come from the stub server's config, read by section and key.
        assertEquals(20, ConfigureModule.getConfigureData("banner", "intervaltime"));
        assertEquals(true, ConfigureModule.getConfigureData("interst", "adswitch"));

        // The alarm's intent carries the start-up action. Passing it to PackageReceiver and
        // running the service sends the heartbeat.
        Intent alarm = shadowOf(nextAlarm().operation).getSavedIntent();
        assertEquals(Constants.ACTION_START_UP, alarm.getAction());
        new PackageReceiver().onReceive(app, alarm);
        runService();
        StubServer.Request heart = server.await("heart.php", 5000);
        assertEquals("demo1", heart.param("pid"));
        // A heartbeat started by the alarm carries src 1, while one started with SRC_JS carries
        // src 2, as the other tests show.
        assertEquals("1", heart.param("src"));
        // Each heartbeat schedules the next alarm.
        assertNotNull(nextAlarm());

        // The config is fetched once a day.
        server.clear();
        // A second init on the same day makes no config request, because the saved config time is
        // today.
        ConfigureModule.initConfigModule(app, "demo1");
        awaitRequestsDone();
        assertTrue(server.requests("config.php").isEmpty());
    }

    @Test
    public void heartbeatReportsStayOfDownloadedApps() throws Exception {
        AdManager.getInstance().initAdManager(app, "demo1");
        Record record = new Record();
        record.setUrl("http://api.adserver.example/dl/gone.apk");
        record.setPkgName("com.example.gone");
        // The record has a package that is not installed in the test, so heartbeats report it as
        // removed.
        record.setRpt(1);
        DatabaseUtils.insertRecord(app, record);
        // Four heartbeats give three stay requests, as the assertion below expects.
        for (int beat = 1; beat <= 4; beat++) {
            Bundle src = new Bundle();
            src.putInt("src", Constants.SRC_JS);
            DownloadService.actionDownloadService(app, "f", src);
            runService();
        }
        awaitRequestsDone();
        assertEquals(3, server.requests("stay.php").size());
        StubServer.Request stay = server.requests("stay.php").get(0);
        assertEquals("com.example.gone", stay.param("pkg"));
        // del=1 marks the package as deleted, and src follows the SRC_JS source of the heartbeat.
        assertEquals("1", stay.param("del"));
        assertEquals("2", stay.param("src"));
    }

    @Test
    public void heartbeatCarriesTheNetworkNameAsItIs() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID holds a space and an '&'. The server reads it back unchanged, which shows the
        // query value was encoded.
        shadowOf(info).setSSID("Cafe & Bar");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        AdManager.getInstance().initAdManager(app, "demo1");
        Bundle src = new Bundle();
        src.putInt("src", Constants.SRC_JS);
        DownloadService.actionDownloadService(app, "f", src);
        runService();
        StubServer.Request heart = server.await("heart.php", 5000);
        assertEquals("Cafe & Bar", heart.param("ssid"));
        assertEquals("2", heart.param("src"));
    }
}

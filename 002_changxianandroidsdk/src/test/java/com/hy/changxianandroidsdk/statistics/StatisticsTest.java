/*
 * Robolectric tests that send a play report and a click report to the stub server and check the
 * query parameters it receives. The static server is shared, so clear() empties its log before
 * each test.
 */
package com.hy.changxianandroidsdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.os.Build;

import com.hy.changxianandroidsdk.data.ClickStatisticalData;
import com.hy.changxianandroidsdk.data.PlayStatisticalData;
import com.hy.changxianandroidsdk.util.Util;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private static StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void clear() {
        server.clear();
    }

    @Test
    public void playSessionIsReportedWithItsValues() throws Exception {
        PlayStatisticalData data = new PlayStatisticalData();
        data.sessionId = "s-1";
        data.ip = "10.0.0.2";
        data.packageName = "com.game";
        data.source = "store";
        data.status = 1;
        data.totalDuration = 61234;
        data.startupDuration = 1500;
        data.connectDuration = 250;
        // A value above the int range, checked in b1 to show it is sent in full.
        data.totalDataLen = 8_000_000_000L;
        data.networkType = 4;
        data.close = 1;

        Statistics.reportWithData(context, data);

        // await returns null if no request for the path arrives within 5 s, so the null check
        // below fails first.
        StubServer.Request request = server.await("c1.html", 5000);
        assertNotNull(request);
        Map<String, String> p = request.params();
        assertEquals("s-1", p.get("sessionId"));
        assertEquals(Util.getUid(context), p.get("id"));
        assertEquals(Build.MODEL, p.get("item"));
        assertEquals("1", p.get("result"));
        // Milliseconds are sent as seconds with two decimals: 61234 gives "61.23", 1500 gives
        // "1.50" and 250 gives "0.25".
        assertEquals("61.23", p.get("t1"));
        assertEquals("1.50", p.get("t2"));
        assertEquals("0.25", p.get("t3"));
        assertEquals("8000000000", p.get("b1"));
        assertEquals("4", p.get("net"));
        assertEquals("com.game", p.get("package"));
        assertEquals("store", p.get("channel"));
        assertEquals("1", p.get("close"));
        // The report carries 28 parameters in all, including those left at their defaults.
        assertEquals(28, p.size());
    }

    @Test
    public void clickIsReportedWithTheInstallIdAndButton() throws Exception {
        // Built with the channel that the report must carry.
        ClickStatisticalData click = new ClickStatisticalData(context, "ch7");

        click.report("page", 3);

        StubServer.Request request = server.await("click.html", 5000);
        assertNotNull(request);
        Map<String, String> p = request.params();
        assertEquals(Util.getUid(context), p.get("uid"));
        // The session is read from the object itself, since it is generated inside it.
        assertEquals(click.session, p.get("session"));
        assertEquals("page", p.get("url"));
        assertEquals("ch7", p.get("channel"));
        assertEquals("3", p.get("btnId"));
    }
}

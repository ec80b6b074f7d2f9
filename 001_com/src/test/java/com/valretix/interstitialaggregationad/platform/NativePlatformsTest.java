/*
 * Robolectric tests of the native adapters from NativeFactory. After preload, the loaded
 * NativeAdBean is read from NativeCacheManager by block id, then shown into a container and
 * clicked. The tests check the callback order and the reports. Loading also downloads the ad's
 * images under AD_NATIVE_PICTURE_ROOT_PATH_REAL. The last test calls NativeDownloadManager
 * directly to check how a partial file and a missing image are handled. One StubServer runs per
 * class, and settle runs after each test.
 */
package com.valretix.interstitialaggregationad.platform;

import static com.valretix.interstitialaggregationad.AggregationTestSupport.await;
import static com.valretix.interstitialaggregationad.AggregationTestSupport.reports;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.valretix.interstitialaggregationad.AggregationAdConfiguration;
import com.valretix.interstitialaggregationad.AggregationTestSupport;
import com.valretix.interstitialaggregationad.AggregationTestSupport.Recorder;
import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.download.NativeDownloadManager;
import com.valretix.interstitialaggregationad.factory.NativeFactory;
import com.valretix.interstitialaggregationad.listener.InterstitalDownloadListener;
import com.valretix.interstitialaggregationad.nativead.NativeCacheManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NativePlatformsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @After
    public void tearDown() throws Exception {
        AggregationTestSupport.settle();
    }

    @Test
    public void nativeAdaptersPreloadShowAndClick() throws Exception {
        Activity activity = AggregationTestSupport.freshActivity();
        for (String name : new String[] {"GDT", "Adview", "Inmobi"}) {
            BaseNativePlatform platform = NativeFactory.createPlatform(name);
            Recorder recorder = new Recorder();
            platform.preload(activity, "1001", "2002", "", "native_" + name, recorder);
            // the status is set on the download's thread before the ready callback
            await(() -> platform.getStatusCode("native_" + name) == 2 && !recorder.events.isEmpty());
            // The cache holds the bean under the block id given to preload, and its platformName
            // must be the factory name.
            NativeAdBean bean = NativeCacheManager.getInstance().getNativeBean("native_" + name);
            assertEquals(name, bean.platformName);
            FrameLayout container = new FrameLayout(activity);
            platform.show(activity, "2002", bean, container);
            platform.click(container, bean);
            // One ready, one show and one click must be recorded, in that order.
            assertEquals(name, Arrays.asList("ready native_" + name, "show native_" + name, "click native_" + name), recorder.events);
        }
        // The downloaded icon is stored under the picture root with the file name "icon".
        assertTrue(new File(AggregationAdConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + "icon").isFile());
        for (String event : new String[] {"43", "44", "45", "46"}) {
            await(() -> reports(event).size() == 3);
            // Each of these four events arrives once per adapter, and index 18 carries "4", where
            // splash reports carry "3".
            assertEquals("4", reports(event).get(0)[18]);
        }
    }

    @Test
    public void nativeLoadFailsForAnUnusableSlotOrMissingImages() throws Exception {
        Activity activity = AggregationTestSupport.freshActivity();
        BaseNativePlatform inmobi = NativeFactory.createPlatform("Inmobi");
        // "slot" cannot be used as a slot id, so the load fails at once and no await is needed.
        inmobi.preload(activity, "1001", "slot", "", "native_bad", new Recorder());
        assertEquals(4, inmobi.getStatusCode("native_bad"));
        BaseNativePlatform gdt = NativeFactory.createPlatform("GDT");
        // An empty app key fails asynchronously, so the status is awaited.
        gdt.preload(activity, "", "2002", "", "native_bad", new Recorder());
        await(() -> gdt.getStatusCode("native_bad") == 4);
        // Pending work is settled before the server stops, so the GDT load cannot still be talking
        // to it. Stopping the server makes Adview's downloads fail.
        AggregationTestSupport.settle();
        StubServer.stop();
        try {
            BaseNativePlatform adview = NativeFactory.createPlatform("Adview");
            Recorder recorder = new Recorder();
            adview.preload(activity, "1001", "2002", "", "native_offline", recorder);
            await(() -> adview.getStatusCode("native_offline") == 4);
            assertEquals(Arrays.asList("failed native_offline"), recorder.events);
        } finally {
            // Restarts the server so later tests, and stopServer, find it running.
            StubServer.start();
        }
    }

    @Test
    public void imageDownloadKeepsOnlyAWholeFileTheServerSent() throws Exception {
        Activity activity = AggregationTestSupport.freshActivity();
        String root = AggregationAdConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL;
        // a partial icon on disk: the stand-in server ignores the range and answers 200 with the whole file
        assertTrue(new File(root).mkdirs());
        Files.write(new File(root + "icon.tmp").toPath(), "partial".getBytes());
        NativeAdBean bean = new NativeAdBean();
        bean.iconUrl = "http://cdn.plainads.example/0/icon/0";
        // The icon URL resolves on the server, while this image URL gets a 404.
        bean.imageUrl = "http://cdn.plainads.example/0/missing/0";
        // A CopyOnWriteArrayList is used because the listener adds results on the download thread
        // while the test polls the list.
        List<String> results = new CopyOnWriteArrayList<>();
        NativeDownloadManager.getInstance().download(activity, "native_main", bean, new InterstitalDownloadListener() {
            @Override
            public void onDownloadSucceeded(NativeAdBean nativeAdBean) {
                results.add("succeeded");
            }

            @Override
            public void onDownloadFailed(NativeAdBean nativeAdBean) {
                results.add("failed");
            }
        });
        // Waits for both the finished icon file and a callback, since they can arrive in either
        // order.
        await(() -> new File(root + "icon").isFile() && !results.isEmpty());
        // One failed image fails the whole bean, even though the icon was saved.
        assertEquals(Arrays.asList("failed"), results);
        assertFalse("a 404 answer is no image", new File(root + "missing").exists());
        // The icon must equal the full resource byte for byte, so the partial "partial" bytes were
        // not kept as a prefix.
        assertArrayEquals(StubServer.resource("www/cdn.plainads.example/0/icon/0"), Files.readAllBytes(new File(root + "icon").toPath()));
    }
}

/*
 * Tests how BlockConfigManager picks a platform for a block and decides whether a block may show,
 * using configs built in memory. Each test starts from reset SDK singletons and an initialised
 * database, since the daily show counts the limit test updates are kept there. The platform helper
 * builds an entry whose platform only answers a fixed status code, so readiness is set by hand
 * instead of by loading ads.
 */
package com.valretix.interstitialaggregationad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valretix.interstitialaggregationad.bean.BlockConfigBean;
import com.valretix.interstitialaggregationad.bean.ThirdPartyInfoBean;
import com.valretix.interstitialaggregationad.database.AdInfoDB;
import com.valretix.interstitialaggregationad.database.DatabaseManager;
import com.valretix.interstitialaggregationad.listener.InterstitialAggregationAdEventListener;
import com.valretix.interstitialaggregationad.platform.BasePlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BlockConfigManagerTest {
    private BlockConfigManager manager;

    @Before
    public void setUp() throws Exception {
        AggregationTestSupport.freshActivity();
        // Both steps must succeed; the limit test records shows through AdInfoDB, which needs the
        // database open.
        assertTrue(DatabaseManager.getInstance().initDatabase() && DatabaseManager.getInstance().checkInterstitialDatabase());
        manager = BlockConfigManager.getInstance();
    }

    private static ThirdPartyInfoBean platform(String name, String rate, final int status) {
        ThirdPartyInfoBean bean = new ThirdPartyInfoBean();
        bean.thirdPartyName = name;
        bean.rate = rate;
        // preload and show do nothing; getStatusCode returns the given status for every block id.
        bean.basePlatform = new BasePlatform() {
            @Override
            public void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
                                InterstitialAggregationAdEventListener listener) {
            }

            @Override
            public void show(Activity activity, String blockId, String ourBlockId) {
            }

            @Override
            public int getStatusCode(String ourBlockId) {
                return status;
            }
        };
        return bean;
    }

    private static BlockConfigBean block(String blockId, String rate, String showLimit, ThirdPartyInfoBean... configs) {
        BlockConfigBean block = new BlockConfigBean();
        block.blockId = blockId;
        block.rate = rate;
        block.showLimit = showLimit;
        // Wraps the varargs array, so a block given no platforms gets an empty fixed-size list.
        block.configs = Arrays.asList(configs);
        return block;
    }

    @Test
    public void luckyPlatformIsWeightedAmongReadyPlatformsWithARate() {
        // In mixed, Loading has a different status and Off has rate 0, leaving A and B; with rates
        // 1 and 3, B should take about 3000 of the 4000 draws and A about 1000.
        manager.setBlockConfigBeanList(Arrays.asList(
                block("mixed", "100", null, platform("A", "1", 2), platform("B", "3", 2), platform("Loading", "5", 1), platform("Off", "0", 2)),
                block("none", "100", null, platform("Failed", "1", 4))));
        Map<String, Integer> picks = new HashMap<>();
        for (int i = 0; i < 4000; i++) {
            picks.merge(manager.choseLuckyPlatform("mixed").thirdPartyName, 1, Integer::sum);
        }
        // Exactly two names prove Loading and Off are never chosen; the ratio bounds of 2.4 to 3.8
        // around 3 allow for random spread.
        assertEquals(2, picks.size());
        double ratio = picks.get("B") / (double) picks.get("A");
        assertTrue("B is picked about 3 times as often as A: " + ratio, ratio > 2.4 && ratio < 3.8);
        assertTrue(manager.getCacheReady("mixed"));
        assertFalse(manager.getCacheReady("none"));
        // A block whose only platform has status 4 is not cache-ready and yields no platform.
        assertNull(manager.choseLuckyPlatform("none"));
        ThirdPartyInfoBean first = platform("First", "0", 2);
        // With rates 0 and x, the static chooser returns the very first entry object.
        assertSame(first, BlockConfigManager.choseThirdPartyInfoBean(Arrays.asList(first, platform("Second", "x", 2))));
    }

    @Test
    public void blockRateAndDailyShowLimitDecideWhetherToShow() {
        // Rate 0 refuses the block, 100 allows it, and a null rate allows it too; an id not in the
        // list is refused.
        manager.setBlockConfigBeanList(Arrays.asList(block("off", "0", "5"), block("on", "100", "2"), block("free", null, null)));
        assertFalse(manager.judgeBlockIsAllow("off"));
        assertTrue(manager.judgeBlockIsAllow("on"));
        assertTrue(manager.judgeBlockIsAllow("free"));
        assertFalse(manager.judgeBlockIsAllow("unknown"));
        // With showLimit 2 the block is allowed before any show and after one, and refused once a
        // second show is recorded; a null limit stays allowed after a show, and an unknown id is
        // refused.
        assertTrue(manager.impressionLimit("on"));
        AdInfoDB.updateShowLimitBean("on");
        assertTrue(manager.impressionLimit("on"));
        AdInfoDB.updateShowLimitBean("on");
        assertFalse(manager.impressionLimit("on"));
        AdInfoDB.updateShowLimitBean("free");
        assertTrue(manager.impressionLimit("free"));
        assertFalse(manager.impressionLimit("unknown"));
    }
}

/*
 * Maps a network name to an interstitial adapter, but only when that network's SDK class can be
 * loaded at runtime. createPlatform is the single entry point: it compares the name against a
 * fixed set of keys, probes the matching SDK class with Class.forName, and then either builds a
 * new adapter or returns one held in a static field. Those static fields are the state shared by
 * createPlatform, getYumi and onDestory. getYumi only sees a Yumi adapter after a
 * createPlatform("Yumi") call has succeeded, and onDestory empties part of the cache so that later
 * calls rebuild it.
 */
package com.valretix.interstitialaggregationad.factory;

import com.valretix.interstitialaggregationad.platform.Adview;
import com.valretix.interstitialaggregationad.platform.Baidu;
import com.valretix.interstitialaggregationad.platform.BasePlatform;
import com.valretix.interstitialaggregationad.platform.Dianview;
import com.valretix.interstitialaggregationad.platform.GDT;
import com.valretix.interstitialaggregationad.platform.GDTYS;
import com.valretix.interstitialaggregationad.platform.HouseAd;
import com.valretix.interstitialaggregationad.platform.Inmobi;
import com.valretix.interstitialaggregationad.platform.JinliChannel;
import com.valretix.interstitialaggregationad.platform.Lenovo;
import com.valretix.interstitialaggregationad.platform.Meizu;
import com.valretix.interstitialaggregationad.platform.OPPO;
import com.valretix.interstitialaggregationad.platform.Smaato;
import com.valretix.interstitialaggregationad.platform.Altavel;
import com.valretix.interstitialaggregationad.platform.Yumi;

public class InterstitialFactory {
    private static final String TAG = "InterstitialAd_PlatformFactory";
    /**
     * Static caches, one per network that reuses its adapter. Each stays null until its first
     * successful createPlatform call and then keeps that instance for as long as the class is
     * loaded, unless onDestory resets it.
     */
    private static BasePlatform mYumiBasePlatform;
    private static BasePlatform mAdviewBasePlatform;
    private static BasePlatform mAltavelBasePlatform;
    private static BasePlatform mSmaatoBasePlatform;
    private static BasePlatform mLenovoBasePlatform;

    /**
     * Shared by the "Valretix" and "Housead" names, so both return the same HouseAd object.
     */
    private static BasePlatform mHouseAd;

    /**
     * Returns null for a null, unknown or differently cased name, because every branch tests
     * "key".equals(name). It also returns null when the probed SDK class cannot be loaded:
     * Class.forName throws ClassNotFoundException, the catch prints the trace, and basePlatform
     * stays null. For example, createPlatform("gdt") returns null, and so does
     * createPlatform("GDT") when its SDK is absent. Callers must null-check the result.
     */
    public static BasePlatform createPlatform(String thirdPartyName) {
        BasePlatform basePlatform = null;
        if ("Valretix".equals(thirdPartyName)) {
            try {
                // The HouseAd adapter is only built when this class is on the classpath. The
                // "Housead" branch below probes the same class, so both keys succeed or fail
                // together.
                Class<?> aClass = Class.forName("idreamsky.housead.InterstitialHouseAdSDK");
                if (aClass != null) {
                    // Created on first use and cached. Later calls for either "Valretix" or "Housead"
                    // get this same instance.
                    if (mHouseAd == null) {
                        basePlatform = new HouseAd();
                        mHouseAd = basePlatform;
                    } else {
                        basePlatform = mHouseAd;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("GDT".equals(thirdPartyName)) {
            try {
                Class<?> aClass = Class.forName("com.qq.e.ads.interstitial.InterstitialAD");
                if (aClass != null) {
                    basePlatform = new GDT();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("Inmobi".equals(thirdPartyName)) {
            try {
                Class<?> aClass = Class.forName("com.inmobi.ads.InMobiInterstitial");
                if (aClass != null) {
                    basePlatform = new Inmobi();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("Adview".equals(thirdPartyName)) {
            try {
                Class<?> aClass = Class.forName("com.jalnotra.adbid.AdInstlBIDView");
                if (aClass != null) {
                    // The first successful call stores the adapter. Every later "Adview" call
                    // returns that same object until onDestory clears the field.
                    if (mAdviewBasePlatform == null) {
                        basePlatform = new Adview();
                        mAdviewBasePlatform = basePlatform;
                    } else {
                        basePlatform = mAdviewBasePlatform;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("Yumi".equals(thirdPartyName)) {
            try {
                Class<?> aClass = Class.forName("com.zenrimex.android.sdk.ads.publish.YumiInterstitial");
                if (aClass != null) {
                    if (mYumiBasePlatform == null) {
                        basePlatform = new Yumi();
                        mYumiBasePlatform = basePlatform;
                    } else {
                        basePlatform = mYumiBasePlatform;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("GDT_YS".equals(thirdPartyName)) {
            try {
                Class<?> aClass = Class.forName("com.qq.e.ads.nativ.NativeAD");
                if (aClass != null) {
                    basePlatform = new GDTYS();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("Housead".equals(thirdPartyName)) {
            try {
                Class<?> aClass = Class.forName("idreamsky.housead.InterstitialHouseAdSDK");
                if (aClass != null) {
                    if (mHouseAd == null) {
                        basePlatform = new HouseAd();
                        mHouseAd = basePlatform;
                    } else {
                        basePlatform = mHouseAd;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("Meizu".equals(thirdPartyName)) {
            try {
                Class<?> aClass = Class.forName("com.meizu.advertise.api.Interstitial");
                if (aClass != null) {
                    basePlatform = new Meizu();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("Jinli".equals(thirdPartyName)) {
            try {
                Class<?> aClass = Class.forName("com.gionee.ad.interstitial.GioneeInterstitialAd");
                if (aClass != null) {
                    basePlatform = new JinliChannel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("LenovoAd".equals(thirdPartyName)) {
            try {
                Class<?> aClass = Class.forName("com.lestore.ad.sdk.LestoreAD");
                if (aClass != null) {
                    // Lenovo, like Smaato and Altavel, is cached but not cleared by onDestory, so
                    // the same instance outlives that call.
                    if (mLenovoBasePlatform == null) {
                        basePlatform = new Lenovo();
                        mLenovoBasePlatform = basePlatform;
                    } else {
                        basePlatform = mLenovoBasePlatform;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("Dianview".equals(thirdPartyName)) {
            try {
                Class<?> aClass = Class.forName("com.zalbevo.video.InterstitialAd");
                if (aClass != null) {
                    basePlatform = new Dianview();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("Oppo".equals(thirdPartyName)) {
            try {
                Class<?> aClass = Class.forName("com.oppo.mobad.ad.InterstitialAd");
                if (aClass != null) {
                    basePlatform = new OPPO();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("Baidu".equals(thirdPartyName)) {
            try {
                Class<?> aClass = Class.forName("com.baidu.mobads.InterstitialAd");
                if (aClass != null) {
                    basePlatform = new Baidu();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("Smaato".equals(thirdPartyName)) {
            try {
                Class<?> aClass = Class.forName("com.smaato.soma.interstitial.Interstitial");
                if (aClass != null) {
                    if (mSmaatoBasePlatform == null) {
                        basePlatform = new Smaato();
                        mSmaatoBasePlatform = basePlatform;
                    } else {
                        basePlatform = mSmaatoBasePlatform;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("Altavel".equals(thirdPartyName)) {
            try {
                Class<?> aClass = Class.forName("com.altavel.adsdk.InterstitialAd");
                if (aClass != null) {
                    if (mAltavelBasePlatform == null) {
                        basePlatform = new Altavel();
                        mAltavelBasePlatform = basePlatform;
                    } else {
                        basePlatform = mAltavelBasePlatform;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // basePlatform is non-null only when a key matched and both its probe and the adapter
        // constructor finished without throwing an Exception.
        return basePlatform;
    }

    /**
     * Only reads the Yumi cache and never creates anything. It returns null before the first
     * successful createPlatform("Yumi") or after onDestory, and otherwise the instance that call
     * stored.
     */
    public static BasePlatform getYumi() {
        if (mYumiBasePlatform == null) {
            return null;
        } else {
            return mYumiBasePlatform;
        }
    }

    /**
     * Clears only the Yumi, Adview and HouseAd caches; Lenovo, Smaato and Altavel keep their
     * instances. Adapters already handed out are untouched, and the next createPlatform call for a
     * cleared name builds a new one.
     */
    public static void onDestory() {
        mYumiBasePlatform = null;
        mAdviewBasePlatform = null;
        mHouseAd = null;
    }
}

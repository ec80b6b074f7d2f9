/*
 * Stand-in for the OPPO interstitial SDK class. platform.OPPO calls none of its members; the
 * aggregation SDK only checks by name that the class is present.
 */
package com.oppo.mobad.ad;

public class InterstitialAd {
}

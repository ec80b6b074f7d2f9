/*
 * Stand-in for one GDT native ad: the plain native ad (stubads.PlainNativeData), scored
 * 4 and presented as an app.
 */
package com.qq.e.ads.nativ;

import stubads.PlainNativeData;

public class NativeADDataRef extends PlainNativeData {

    NativeADDataRef(String posId) {
        super("GDT", posId);
    }

    public int getAPPScore() {
        return 4;
    }

    public boolean isAPP() {
        return true;
    }
}

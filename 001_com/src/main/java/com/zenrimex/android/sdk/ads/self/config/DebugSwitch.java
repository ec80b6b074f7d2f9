package com.zenrimex.android.sdk.ads.self.config;

import com.zenrimex.android.sdk.ads.self.common.AdLog;

/**
 * Test mode: on together with debug logging (see AdLog).
 */
public final class DebugSwitch {

    private DebugSwitch() {
    }

    public static boolean isEnabled() {
        return AdLog.isDebug();
    }
}

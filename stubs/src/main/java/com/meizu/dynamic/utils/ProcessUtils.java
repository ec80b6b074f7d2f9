/*
 * Stand-in for the Meizu ad SDK's process helper: the SDK's own process is the one named "<package>:dex".
 */
package com.meizu.dynamic.utils;

import android.app.Application;

public class ProcessUtils {

    public static boolean isDexProcess(Application application) {
        return (application.getPackageName() + ":dex").equals(Application.getProcessName());
    }
}

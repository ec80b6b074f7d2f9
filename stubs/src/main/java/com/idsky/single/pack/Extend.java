/*
 * Stand-in for the game platform SDK's extension calls: this stand-in supports no extension
 * function, and keeps each call made.
 */
package com.idsky.single.pack;

import android.app.Activity;

public class Extend {

    public static boolean isFunctionSupported(int functionId) {
        Whale.calls.add("isFunctionSupported " + functionId);
        return false;
    }

    public static void callFunction(Activity activity, int functionId, Whale.WhaleCallBack callback) {
        Whale.calls.add("callFunction " + functionId);
        callback.onFailed(-1, "not supported");
    }
}

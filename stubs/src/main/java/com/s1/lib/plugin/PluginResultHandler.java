/*
 * Stand-in for the billing SDK's plug-in result handler (s1 plug-in framework), which the program
 * that loads a plug-in hands to its callbacks.
 */
package com.s1.lib.plugin;

public interface PluginResultHandler {
    void onHandlePluginResult(PluginResult result);
}

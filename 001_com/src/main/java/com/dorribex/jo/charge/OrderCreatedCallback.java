/*
 * Forwards Idsky order events directly to the plugin handler. The order info map becomes the
 * payload of an OK result, and a failure reason string becomes the payload of an ERROR result.
 */
package com.dorribex.jo.charge;

import com.idsky.android.Idsky;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

final class OrderCreatedCallback implements Idsky.OrderCallback {
    final ChargePlugin plugin;
    final PluginResultHandler resultCallback;

    OrderCreatedCallback(ChargePlugin chargePlugin, PluginResultHandler pluginResultCallback) {
        this.plugin = chargePlugin;
        this.resultCallback = pluginResultCallback;
    }

    public final void onOrderCreated(Map<String, Object> orderInfo) {
        // The map is handed over unchanged; resultCallback is not null-checked here, so it must be
        // non-null.
        this.resultCallback.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, orderInfo));
    }

    public final void onFailed(String reason) {
        // The payload here is a plain String rather than a map.
        this.resultCallback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, reason));
    }
}

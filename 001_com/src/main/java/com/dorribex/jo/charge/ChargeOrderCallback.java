/*
 * Converts Idsky charge events into plugin results for one handler. Each event is logged with the
 * plugin's tag first. An order creation becomes an OK result holding the order details in a
 * DataMap, and the charge page finishing becomes a payload-free ERROR result.
 */
package com.dorribex.jo.charge;

import android.util.Log;

import com.idsky.android.Idsky;
import com.s1.common.data.DataMap;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

final class ChargeOrderCallback implements Idsky.ChargeCallback {
    final ChargePlugin plugin;
    final PluginResultHandler resultCallback;

    ChargeOrderCallback(ChargePlugin chargePlugin, PluginResultHandler pluginResultCallback) {
        this.plugin = chargePlugin;
        this.resultCallback = pluginResultCallback;
    }

    public final void onOrderCreated(String extraInfo, String serverId, String orderId) {
        Log.e(this.plugin.logTag, "onOrderCreated" + extraInfo + ", serverId=" + serverId + ",orderId:" + orderId);
        DataMap callbackData = new DataMap();
        // The receiver reads these fixed snake_case keys, and any value may be null since nothing
        // checks the inputs.
        callbackData.put("extra_info", extraInfo);
        callbackData.put("order_id", orderId);
        callbackData.put("server_id", serverId);
        // resultCallback is used without a null check, so it must be set when this fires.
        this.resultCallback.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, callbackData));
    }

    public final void onChargePageFinished() {
        Log.e(this.plugin.logTag, "onChargePageFinished()");
        // Closing the charge page is reported as ERROR with nothing attached.
        this.resultCallback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
    }
}

/*
 * Turns the Idsky generic success and failure callback into a plugin result. The SDK's string goes
 * under the key "data" in a DataMap, sent with status OK or ERROR. When no handler was supplied,
 * both events are dropped.
 */
package com.dorribex.jo.charge;

import com.idsky.android.Idsky;
import com.s1.common.data.DataMap;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

final class DataCallback extends Idsky.IdskyCallBack {
    final ChargePlugin plugin;
    final PluginResultHandler resultCallback;

    DataCallback(ChargePlugin chargePlugin, PluginResultHandler pluginResultCallback) {
        this.plugin = chargePlugin;
        this.resultCallback = pluginResultCallback;
    }

    public final void onSucceeded(String data) {
        // A null handler is tolerated; the result is then never built.
        if (this.resultCallback != null) {
            DataMap pluginData = new DataMap();
            // The raw string is passed through unparsed, so any decoding falls to the receiver.
            pluginData.put("data", data);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, pluginData);
            this.resultCallback.onHandlePluginResult(pluginResult);
        }
    }

    public final void onFailed(String data) {
        if (this.resultCallback != null) {
            DataMap pluginData = new DataMap();
            pluginData.put("data", data);
            // Failure uses the same "data" key as success, so only the status tells the receiver
            // which case occurred.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, pluginData);
            this.resultCallback.onHandlePluginResult(pluginResult);
        }
    }
}

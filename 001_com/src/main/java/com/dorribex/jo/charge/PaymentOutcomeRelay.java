/*
 * Hands Idsky payment results on to the plugin handler. The SDK's message string is the payload of
 * an OK result for success, or of an ERROR result for failure.
 */
package com.dorribex.jo.charge;

import com.idsky.android.Idsky;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

final class PaymentOutcomeRelay implements Idsky.PaymentListener {
    final ChargePlugin plugin;
    final PluginResultHandler resultCallback;

    PaymentOutcomeRelay(ChargePlugin chargePlugin, PluginResultHandler pluginResultCallback) {
        this.plugin = chargePlugin;
        this.resultCallback = pluginResultCallback;
    }

    public final void onSuccess(String message) {
        // If no handler was supplied, nothing is sent.
        if (this.resultCallback != null) {
            this.resultCallback.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, message));
        }
    }

    public final void onFail(String message) {
        if (this.resultCallback != null) {
            // The message is passed as a bare string, exactly as the SDK delivered it.
            this.resultCallback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, message));
        }
    }
}

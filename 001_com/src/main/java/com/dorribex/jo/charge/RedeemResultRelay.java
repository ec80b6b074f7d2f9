/*
 * Passes Idsky redeem outcomes to the plugin handler as plain-string results: the redeemed
 * identifier with OK on success, and the failure message with ERROR on failure. No DataMap is
 * built, so the receiver gets the bare string as the payload.
 */
package com.dorribex.jo.charge;

import com.idsky.android.Idsky;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

final class RedeemResultRelay implements Idsky.RedeemListener {
    final ChargePlugin plugin;
    final PluginResultHandler resultCallback;

    RedeemResultRelay(ChargePlugin chargePlugin, PluginResultHandler pluginResultCallback) {
        this.plugin = chargePlugin;
        this.resultCallback = pluginResultCallback;
    }

    public final void onRedeemSucceed(String identifier) {
        // A missing handler means the result is dropped silently.
        if (this.resultCallback != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, identifier);
            this.resultCallback.onHandlePluginResult(pluginResult);
        }
    }

    public final void onRedeemFail(String message) {
        if (this.resultCallback != null) {
            // The failure message is forwarded unchanged, and null is passed through as given.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, message);
            this.resultCallback.onHandlePluginResult(pluginResult);
        }
    }
}

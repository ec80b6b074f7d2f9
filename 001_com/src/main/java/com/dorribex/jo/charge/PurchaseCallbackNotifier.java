/*
 * Maps Idsky purchase outcomes onto plugin results. A successful purchase yields OK with the
 * identifier string alone. A failed one yields ERROR with a HashMap of identifier and error
 * message, so the payload type differs between the two cases.
 */
package com.dorribex.jo.charge;

import com.idsky.android.Idsky;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;
import java.util.Map;

final class PurchaseCallbackNotifier implements Idsky.PurchaseCallback {
    final ChargePlugin plugin;
    final PluginResultHandler resultCallback;

    PurchaseCallbackNotifier(ChargePlugin chargePlugin, PluginResultHandler pluginResultCallback) {
        this.plugin = chargePlugin;
        this.resultCallback = pluginResultCallback;
    }

    public final void onPurchaseSucceeded(String identifier) {
        // Without a handler the success is dropped.
        if (this.resultCallback != null) {
            this.resultCallback.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, identifier));
        }
    }

    public final void onPurchaseFailed(String identifier, String errMsg) {
        if (this.resultCallback != null) {
            // The map uses the keys "identifier" and "errorMsg", and null arguments are stored as
            // they come. It is built only when a handler exists.
            Map<String, Object> info = new HashMap<>();
            info.put("identifier", identifier);
            info.put("errorMsg", errMsg);
            this.resultCallback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, info));
        }
    }
}

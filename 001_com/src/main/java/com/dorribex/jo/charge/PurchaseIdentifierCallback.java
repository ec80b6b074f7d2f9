/*
 * Reports an Idsky purchase outcome to the plugin handler as a DataMap result. Success sends OK
 * with the identifier the SDK returned. Failure sends ERROR with the identifier fixed at
 * construction and an error text that is never empty. The stored identifier is used only on the
 * failure path.
 */
package com.dorribex.jo.charge;

import android.text.TextUtils;

import com.idsky.android.Idsky;
import com.s1.common.data.DataMap;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

final class PurchaseIdentifierCallback implements Idsky.PurchaseCallback {
    final ChargePlugin plugin;
    final PluginResultHandler resultCallback;
    /**
     * This identifier is supplied by the caller when the callback is created and is read only when
     * a purchase fails.
     */
    final String identifier;

    PurchaseIdentifierCallback(ChargePlugin chargePlugin, PluginResultHandler pluginResultCallback, String purchaseIdentifier) {
        this.plugin = chargePlugin;
        this.resultCallback = pluginResultCallback;
        this.identifier = purchaseIdentifier;
    }

    public final void onPurchaseSucceeded(String returnedIdentifier) {
        if (this.resultCallback != null) {
            DataMap pluginData = new DataMap();
            // On success the SDK-returned identifier is used, not the stored one.
            pluginData.put("identifier", returnedIdentifier);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, pluginData);
            this.resultCallback.onHandlePluginResult(pluginResult);
        }
    }

    public final void onPurchaseFailed(String returnedIdentifier, String error) {
        if (this.resultCallback != null) {
            DataMap pluginData = new DataMap();
            // Failure reports the identifier given to the constructor, not returnedIdentifier.
            pluginData.put("identifier", this.identifier);
            // A null or empty error is replaced by "fail", so the "error" key always holds text.
            // For example, onPurchaseFailed(id, "") sends error="fail".
            if (TextUtils.isEmpty(error)) {
                error = "fail";
            }
            pluginData.put("error", error);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, pluginData);
            this.resultCallback.onHandlePluginResult(pluginResult);
        }
    }
}

/*
 * Reports the user's answer to the SDK exit prompt as a status-only plugin result: OK when exit is
 * confirmed and CANCEL when it is dismissed.
 */
package com.dorribex.jo.charge;

import com.idsky.android.Idsky;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

final class ExitCallbackRelay implements Idsky.ExitCallback {
    final ChargePlugin plugin;
    final PluginResultHandler resultCallback;

    ExitCallbackRelay(ChargePlugin chargePlugin, PluginResultHandler pluginResultCallback) {
        this.plugin = chargePlugin;
        this.resultCallback = pluginResultCallback;
    }

    public final void onExitConfirmed() {
        // A null handler drops the event without error.
        if (this.resultCallback != null) {
            this.resultCallback.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
        }
    }

    public final void onExitCanceled() {
        if (this.resultCallback != null) {
            // Dismissal maps to CANCEL, a status distinct from ERROR, and carries no payload.
            this.resultCallback.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
        }
    }
}

/*
 * Receives the Idsky purchase-completion result and reports it to a PayResultListener. The
 * PayResult carries a remapped code plus the SDK's message, identifier, method type and method id.
 * The separate succeeded and failed callbacks have empty bodies, so onPurchaseCompleted is the
 * only path that notifies the listener.
 */
package com.dorribex.jo.charge;

import android.text.TextUtils;

import com.idsky.android.Idsky;
import com.idsky.single.pack.entity.PayResult;
import com.idsky.single.pack.notifier.PayResultListener;

final class PurchaseCompletionForwarder implements Idsky.PurchaseCallback2 {
    final ChargePlugin plugin;
    final PayResultListener listener;

    PurchaseCompletionForwarder(ChargePlugin chargePlugin, PayResultListener payResultListener) {
        this.plugin = chargePlugin;
        this.listener = payResultListener;
    }

    public final void onPurchaseSucceeded(String identifier) {
    }

    public final void onPurchaseFailed(String identifier, String errorMsg) {
    }

    public final void onPurchaseCompleted(Idsky.PurchaseCallback2.PurchaseResult paycallBack) {
        // Translate the SDK result code into the PayResult code
        int code = -1;
        // SDK code 1 becomes 0 and code 3 becomes -2. Any other code becomes 2000 if the message
        // equals "need login" ignoring case, and otherwise stays -1. For example, code 2 with
        // message "Need Login" gives 2000. Codes 1 and 3 win even when the message says "need
        // login".
        if (paycallBack.code == 1) {
            code = 0;
        } else if (paycallBack.code == 3) {
            code = -2;
        } else if (!TextUtils.isEmpty(paycallBack.message) && paycallBack.message.equalsIgnoreCase("need login")) {
            code = 2000;
        }
        // A null listener means the mapped result is discarded.
        if (this.listener != null) {
            this.listener.onPayNotify(new PayResult(code, paycallBack.message, paycallBack.identifier, paycallBack.methodType, paycallBack.methodId));
        }
    }
}

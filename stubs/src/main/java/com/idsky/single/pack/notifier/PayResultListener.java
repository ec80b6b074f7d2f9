/*
 * Stand-in for the billing SDK's payment result listener.
 */
package com.idsky.single.pack.notifier;

import com.idsky.single.pack.entity.PayResult;

public interface PayResultListener {
    void onPayNotify(PayResult result);
}

/*
 * Stand-in for the billing SDK's entry class (Idsky): only the callback types that its callers
 * implement. The billing service itself is not rebuilt.
 */
package com.idsky.android;

import java.util.Map;

public class Idsky {

    public interface ChargeCallback {
        void onOrderCreated(String extraInfo, String serverId, String orderId);

        void onChargePageFinished();
    }

    public abstract static class IdskyCallBack {
        public abstract void onSucceeded(String data);

        public abstract void onFailed(String data);
    }

    public interface ExitCallback {
        void onExitConfirmed();

        void onExitCanceled();
    }

    public interface OrderCallback {
        void onOrderCreated(Map<String, Object> orderInfo);

        void onFailed(String reason);
    }

    public interface PaymentListener {
        void onSuccess(String message);

        void onFail(String message);
    }

    public interface PurchaseCallback {
        void onPurchaseSucceeded(String identifier);

        void onPurchaseFailed(String identifier, String errorMsg);
    }

    public interface PurchaseCallback2 {
        void onPurchaseSucceeded(String identifier);

        void onPurchaseFailed(String identifier, String errorMsg);

        void onPurchaseCompleted(PurchaseResult result);

        class PurchaseResult {
            public int code;
            public String message;
            public String identifier;
            public String methodType;
            public String methodId;
        }
    }

    public interface RedeemListener {
        void onRedeemSucceed(String identifier);

        void onRedeemFail(String message);
    }
}

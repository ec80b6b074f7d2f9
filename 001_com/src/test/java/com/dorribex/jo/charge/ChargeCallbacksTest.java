/*
 * Checks that each callback adapter in the charge package turns an SDK outcome into one
 * PluginResult for the handler, or into a code for a PayResultListener. Adapters with the same
 * interface run through one loop, so they must behave alike. assertRelayed consumes results in
 * arrival order, which makes the order and count of results part of every check.
 */
package com.dorribex.jo.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.idsky.android.Idsky;
import com.idsky.single.pack.notifier.PayResultListener;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChargeCallbacksTest {
    private final ChargePlugin plugin = new ChargePlugin();
    /**
     * Filled by the handler below and emptied by assertRelayed; if it is empty at the end of a
     * test, no adapter sent an extra result.
     */
    private final List<PluginResult> results = new ArrayList<>();
    private final PluginResultHandler handler = results::add;

    private void assertRelayed(Status status, Object payload) {
        // Removes the oldest result, so each call checks exactly one result and fails with an
        // index error when none arrived.
        PluginResult result = results.remove(0);
        assertEquals(status, result.status);
        // Map payloads compare by entries, so key order in Map.of does not matter.
        assertEquals(payload, result.message);
    }

    @Test
    public void orderExitAndDataOutcomesReachTheHandler() {
        for (Idsky.ChargeCallback order : Arrays.asList(new ChargeCallbackForwarder(plugin, handler),
                new ChargeCallbackRelay(plugin, handler), new ChargeOrderCallback(plugin, handler))) {
            order.onOrderCreated("extra", "server-2", "order-9");
            assertRelayed(Status.OK, Map.of("extra_info", "extra", "order_id", "order-9", "server_id", "server-2"));
            order.onChargePageFinished();
            // Closing the charge page counts as an ERROR with no message.
            assertRelayed(Status.ERROR, null);
        }
        OrderCreatedCallback created = new OrderCreatedCallback(plugin, handler);
        // This form relays the map it is given, while the three-argument form above builds its own
        // keys.
        created.onOrderCreated(Map.of("order_id", "o1"));
        assertRelayed(Status.OK, Map.of("order_id", "o1"));
        created.onFailed("no network");
        assertRelayed(Status.ERROR, "no network");

        DataCallback data = new DataCallback(plugin, handler);
        data.onSucceeded("d1");
        // Data results are wrapped in a map under "data" for both outcomes; only the status
        // differs.
        assertRelayed(Status.OK, Map.of("data", "d1"));
        data.onFailed("d2");
        assertRelayed(Status.ERROR, Map.of("data", "d2"));

        ExitCallbackRelay exit = new ExitCallbackRelay(plugin, handler);
        exit.onExitConfirmed();
        assertRelayed(Status.OK, null);
        exit.onExitCanceled();
        // A cancelled exit is reported as CANCEL rather than ERROR.
        assertRelayed(Status.CANCEL, null);

        // Without a handler these outcomes are dropped.
        new DataCallback(plugin, null).onSucceeded("d3");
        new ExitCallbackRelay(plugin, null).onExitConfirmed();
        // Nothing was added and nothing threw, so a null handler is skipped rather than called.
        assertTrue(results.isEmpty());
    }

    @Test
    public void paymentPurchaseAndRedeemOutcomesReachTheHandler() {
        for (Idsky.PaymentListener payment : Arrays.asList(new PaymentOutcomeForwarder(plugin, handler),
                new PaymentOutcomeNotifier(plugin, handler), new PaymentOutcomeRelay(plugin, handler))) {
            payment.onSuccess("paid");
            assertRelayed(Status.OK, "paid");
            payment.onFail("declined");
            assertRelayed(Status.ERROR, "declined");
        }
        for (Idsky.PurchaseCallback purchase : Arrays.asList(new PurchaseCallbackForwarder(plugin, handler),
                new PurchaseCallbackNotifier(plugin, handler), new PurchaseCallbackRelay(plugin, handler))) {
            purchase.onPurchaseSucceeded("gold");
            assertRelayed(Status.OK, "gold");
            purchase.onPurchaseFailed("gold", "cancelled");
            // A failed purchase sends its item and error in a map, while success sends the bare
            // identifier.
            assertRelayed(Status.ERROR, Map.of("identifier", "gold", "errorMsg", "cancelled"));
        }

        // Success names the returned id; failure names the id asked for, and "fail" without an error.
        PurchaseIdentifierCallback identified = new PurchaseIdentifierCallback(plugin, handler, "asked");
        identified.onPurchaseSucceeded("returned");
        assertRelayed(Status.OK, Map.of("identifier", "returned"));
        identified.onPurchaseFailed("returned", "timeout");
        assertRelayed(Status.ERROR, Map.of("identifier", "asked", "error", "timeout"));
        identified.onPurchaseFailed("returned", "");
        assertRelayed(Status.ERROR, Map.of("identifier", "asked", "error", "fail"));

        RedeemResultRelay redeem = new RedeemResultRelay(plugin, handler);
        redeem.onRedeemSucceed("code-1");
        assertRelayed(Status.OK, "code-1");
        redeem.onRedeemFail("used");
        // Redeem outcomes pass the string through as it is for both statuses.
        assertRelayed(Status.ERROR, "used");
        assertTrue(results.isEmpty());
    }

    private static Idsky.PurchaseCallback2.PurchaseResult purchase(int code, String message) {
        Idsky.PurchaseCallback2.PurchaseResult result = new Idsky.PurchaseCallback2.PurchaseResult();
        result.code = code;
        result.message = message;
        result.identifier = "gold";
        return result;
    }

    @Test
    public void completedPurchasesAreMappedToPayResultCodes() {
        List<Integer> codes = new ArrayList<>();
        PayResultListener listener = result -> codes.add(result.code);
        for (Idsky.PurchaseCallback2 completion : Arrays.asList(new PurchaseCompletionForwarder(plugin, listener),
                new PurchaseCompletionMapper(plugin, listener), new PurchaseCompletionNotifier(plugin, listener))) {
            // Cleared for each adapter so every one is checked on its own codes.
            codes.clear();
            completion.onPurchaseCompleted(purchase(1, "need login"));
            completion.onPurchaseCompleted(purchase(3, null));
            completion.onPurchaseCompleted(purchase(2, "Need Login"));
            completion.onPurchaseCompleted(purchase(2, "denied"));
            completion.onPurchaseCompleted(purchase(0, null));
            completion.onPurchaseSucceeded("gold");
            completion.onPurchaseFailed("gold", "denied");
            // Seven calls add only five codes, so the expected list fixes both which calls report
            // and the code each gets, including two messages that differ only in case.
            assertEquals(Arrays.asList(0, -2, 2000, -1, -1), codes);
        }
        // With a null listener the mapper must return without throwing; nothing else is asserted.
        new PurchaseCompletionMapper(plugin, null).onPurchaseCompleted(purchase(1, null));
    }
}

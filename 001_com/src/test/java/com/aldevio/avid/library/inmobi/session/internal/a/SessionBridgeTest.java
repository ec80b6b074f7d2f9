/*
 * Checks how a session bridge handles video events that come before its WebView and page are
 * ready. While the bridge is not ready it queues the events. When a later readiness check passes,
 * it sends them in order. A recording WebView keeps each script instead of running it, so the test
 * can compare the exact order of scripts. Each script is wrapped in a guard that checks the page's
 * bridge object.
 */
package com.aldevio.avid.library.inmobi.session.internal.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionBridgeTest {

    /** A WebView that keeps every script it is asked to run. */
    static class RecordingWebView extends WebView {
        /**
         * The scripts in the order they were requested, compared with whole expected lists.
         */
        final List<String> scripts = new ArrayList<>();

        RecordingWebView(Context context) {
            super(context);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            scripts.add(script);
        }
    }

    /**
     * Builds the expected script: a call that runs only when the page defines the bridge object.
     */
    private static String call(String function) {
        return "if (window.avidBridge) { avidBridge." + function + "; }";
    }

    @Test
    public void videoEventsWaitForTheViewThenReplayInOrder() throws Exception {
        SessionBridge bridge = new SessionBridge(new com.aldevio.avid.library.inmobi.session.internal.SessionContext("session-1"));
        List<String> ready = new ArrayList<>();
        bridge.setReadyListener(() -> ready.add("ready"));
        RecordingWebView view = new RecordingWebView(RuntimeEnvironment.getApplication());
        String context = call("setAvidAdSessionContext({\"avidAdSessionId\":\"session-1\"})");

        // This event is published before any WebView is set, so it can only be queued.
        bridge.publishVideoEvent("AdStarted", null);
        bridge.setWebView(view);
        bridge.publishVideoEvent("AdVideoFirstQuartile", new JSONObject().put("t", 1));
        bridge.publishReadyEventForDeferredAdSession();

        // No page yet: only the session context went out, and the events wait.
        assertFalse(bridge.isReady());
        // Setting the WebView sent only the session context. The first event, the quartile event
        // and the deferred ready event are still held.
        assertEquals(List.of(context), view.scripts);

        view.loadUrl("https://ads.example/creative.html");
        // The page is now loading, so this readiness check passes and the queued scripts are sent.
        bridge.recheckReady();

        assertTrue(bridge.isReady());
        // At readiness the context is sent again, then the deferred ready event, then the video
        // events in the order they were published.
        assertEquals(List.of(context, context,
                call("publishReadyEventForDeferredAdSession()"),
                call("publishVideoEvent(\"AdStarted\")"),
                call("publishVideoEvent(\"AdVideoFirstQuartile\",{\"t\":1})")), view.scripts);
        // The ready listener fires exactly once.
        assertEquals(List.of("ready"), ready);

        // Once ready, events go straight out.
        view.scripts.clear();
        bridge.publishVideoEvent("AdPaused", null);
        assertEquals(List.of(call("publishVideoEvent(\"AdPaused\")")), view.scripts);
    }
}

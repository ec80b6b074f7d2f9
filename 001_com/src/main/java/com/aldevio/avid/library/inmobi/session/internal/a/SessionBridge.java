package com.aldevio.avid.library.inmobi.session.internal.a;

import android.text.TextUtils;
import android.webkit.WebView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Runs script calls in the session's WebView. Video events raised before the view reports ready
 * are queued, then replayed in order once it is ready.
 */
public class SessionBridge {
	// Events queued until the session is ready
	private final ArrayList<AvidEvent> pendingEvents = new ArrayList<AvidEvent>();
	
	private final com.aldevio.avid.library.inmobi.session.internal.SessionContext sessionContext;
	private com.aldevio.avid.library.inmobi.h.WeakHolder<WebView> webViewRef;
	private ReadyListener readyListener;
	private boolean ready;
	private boolean readyEventDeferred;
	
	public interface ReadyListener {
		void onReady();
	}
	
	public SessionBridge(com.aldevio.avid.library.inmobi.session.internal.SessionContext session) {
		this.sessionContext = session;
		webViewRef = new com.aldevio.avid.library.inmobi.h.WeakHolder<WebView>(null);
	}
	
	public boolean isReady() {
		return ready;
	}
	
	public void setReadyListener(ReadyListener readyListener) {
		this.readyListener = readyListener;
	}
	
	public void recheckReady() {
		checkReady();
	}
	
	public void setWebView(WebView webView) {
		// Only a different view resets readiness and re-checks it. Passing the same view again
		// changes nothing, so the flag and the queue are kept.
		if (webViewRef.get() != webView) {
			webViewRef.set(webView);
			ready = false;
			checkReady();
		}
	}
	
	public void clearWebView() {
		setWebView(null);
	}
	
	public void publishReadyEventForDeferredAdSession() {
		readyEventDeferred = true;
		sendDeferredReadyEvent();
	}
	
	public void setNativeViewState(String nativeViewState) {
		callAvidBridge("setNativeViewState(" + nativeViewState + ")");
	}

	public void setAppState(String appState) {
		callAvidBridge("setAppState(" + JSONObject.quote(appState) + ")");
	}
	
	public void publishVideoEvent(String eventName, JSONObject jsonObject) {
		if (isReady()) {
			sendVideoEvent(eventName, jsonObject);
		} else {
			pendingEvents.add(new AvidEvent(1, eventName, jsonObject));
		}
	}
	
	public void evaluateScript(String script) {
		com.aldevio.avid.library.inmobi.AvidBridge.evaluateScript(webViewRef.get(), script);
	}
	
	private void checkReady() {
		WebView webView = webViewRef.get();
		if (webView != null) {
			ready = com.aldevio.avid.library.inmobi.AvidBridge.isReady(webView);
			// The session context is sent whenever a view is present, even if it is not ready yet.
			sendSessionContext();
			if (ready) {
				// Order on ready: the deferred ready event first, then the queued events, then the
				// listener.
				sendDeferredReadyEvent();
				replayPendingEvents();
				notifyReady();
			}
		}
	}
	
	private void callAvidBridge(String script) {
		com.aldevio.avid.library.inmobi.AvidBridge.callAvidBridge(webViewRef.get(), script);
	}
	
	private void sendDeferredReadyEvent() {
		if (isReady() && readyEventDeferred) {
			callAvidBridge("publishReadyEventForDeferredAdSession()");
		}
	}
	
	private void sendVideoEvent(String eventName, JSONObject eventData) {
		String dataString = eventData != null ? eventData.toString() : null;
		if (!TextUtils.isEmpty(dataString)) {
			callAvidBridge("publishVideoEvent(" + JSONObject.quote(eventName) + ","
					+ dataString + ")");
		} else {
			callAvidBridge("publishVideoEvent(" + JSONObject.quote(eventName) + ")");
		}
	}
	
	private void sendSessionContext() {
		callAvidBridge("setAvidAdSessionContext(" + sessionContext.toJson().toString() + ")");
	}
	
	private void notifyReady() {
		if (readyListener != null) {
			readyListener.onReady();
		}
	}
	
	// Sends the events queued before the session became ready
	private void replayPendingEvents() {
		for (AvidEvent event: pendingEvents) {
			sendVideoEvent(event.getName(), event.getData());
		}
		// Cleared after replay so each queued event is sent only once.
		pendingEvents.clear();
	}
	
}

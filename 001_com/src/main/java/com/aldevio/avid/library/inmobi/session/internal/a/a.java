package com.aldevio.avid.library.inmobi.session.internal.a;

import android.text.TextUtils;
import android.webkit.WebView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Runs script calls in the session's WebView. Video events raised before the view reports ready
 * are queued, then replayed in order once it is ready.
 */
public class a {
	// Events queued until the session is ready
	private final ArrayList<b> f = new ArrayList<b>();
	
	private final com.aldevio.avid.library.inmobi.session.internal.b a;
	private com.aldevio.avid.library.inmobi.h.b<WebView> c;
	private a_2 e;
	private boolean b;
	private boolean d;
	
	public interface a_2 {
		void n();
	}
	
	public a(com.aldevio.avid.library.inmobi.session.internal.b session) {
		this.a = session;
		c = new com.aldevio.avid.library.inmobi.h.b<WebView>(null);
	}
	
	public boolean a() {
		return b;
	}
	
	public void a(a_2 readyListener) {
		this.e = readyListener;
	}
	
	public void b() {
		e();
	}
	
	public void a(WebView webView) {
		// Only a different view resets readiness and re-checks it. Passing the same view again
		// changes nothing, so the flag and the queue are kept.
		if (c.a() != webView) {
			c.a(webView);
			b = false;
			e();
		}
	}
	
	public void c() {
		a((WebView) null);
	}
	
	public void d() {
		d = true;
		f();
	}
	
	public void a(String nativeViewState) {
		d("setNativeViewState(" + nativeViewState + ")");
	}

	public void b(String appState) {
		d("setAppState(" + JSONObject.quote(appState) + ")");
	}
	
	public void a(String eventName, JSONObject jsonObject) {
		if (a()) {
			b(eventName, jsonObject);
		} else {
			f.add(new b(1, eventName, jsonObject));
		}
	}
	
	public void c(String script) {
		com.aldevio.avid.library.inmobi.a_2.c(c.a(), script);
	}
	
	private void e() {
		WebView webView = c.a();
		if (webView != null) {
			b = com.aldevio.avid.library.inmobi.a_2.a(webView);
			// The session context is sent whenever a view is present, even if it is not ready yet.
			g();
			if (b) {
				// Order on ready: the deferred ready event first, then the queued events, then the
				// listener.
				f();
				i();
				h();
			}
		}
	}
	
	private void d(String script) {
		com.aldevio.avid.library.inmobi.a_2.a(c.a(), script);
	}
	
	private void f() {
		if (a() && d) {
			d("publishReadyEventForDeferredAdSession()");
		}
	}
	
	private void b(String eventName, JSONObject eventData) {
		String dataString = eventData != null ? eventData.toString() : null;
		if (!TextUtils.isEmpty(dataString)) {
			d("publishVideoEvent(" + JSONObject.quote(eventName) + ","
					+ dataString + ")");
		} else {
			d("publishVideoEvent(" + JSONObject.quote(eventName) + ")");
		}
	}
	
	private void g() {
		d("setAvidAdSessionContext(" + a.b().toString() + ")");
	}
	
	private void h() {
		if (e != null) {
			e.n();
		}
	}
	
	// Sends the events queued before the session became ready
	private void i() {
		for (b event: f) {
			b(event.a(), event.b());
		}
		// Cleared after replay so each queued event is sent only once.
		f.clear();
	}
	
}

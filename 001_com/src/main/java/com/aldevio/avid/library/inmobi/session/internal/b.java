package com.aldevio.avid.library.inmobi.session.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad session: its id, sent to the page's bridge as the session context.
 */
public class b {
	private final String a;
	
	public b(String sessionId) {
		this.a = sessionId;
	}
	
	public JSONObject b() {
		JSONObject context = new JSONObject();
		try {
			context.put("avidAdSessionId", a);
		} catch (JSONException e) {
			// put fails only for a null key or a non-finite number
		}
		return context;
	}
	
}

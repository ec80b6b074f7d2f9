package com.aldevio.avid.library.inmobi.session.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad session: its id, sent to the page's bridge as the session context.
 */
public class SessionContext {
	private final String sessionId;
	
	public SessionContext(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public JSONObject toJson() {
		JSONObject context = new JSONObject();
		try {
			context.put("avidAdSessionId", sessionId);
		} catch (JSONException e) {
			// put fails only for a null key or a non-finite number
		}
		return context;
	}
	
}

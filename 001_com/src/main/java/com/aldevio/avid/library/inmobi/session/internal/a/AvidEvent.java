package com.aldevio.avid.library.inmobi.session.internal.a;

import org.json.JSONObject;

/**
 * One queued event: a type code, a name and optional data. Only the name and the data are read
 * back.
 */
public class AvidEvent {
	private int type;
	private String name;
	private JSONObject data;
	
	public AvidEvent() {
	}
	
	public AvidEvent(int type, String name, JSONObject data) {
		this.type = type;
		this.name = name;
		this.data = data;
	}
	
	public String getName() {
		return name;
	}
	
	public JSONObject getData() {
		return data;
	}
	
}

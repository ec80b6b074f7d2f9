package com.aldevio.avid.library.inmobi.session.internal.a;

import org.json.JSONObject;

/**
 * One queued event: a type code, a name and optional data. Only the name and the data are read
 * back.
 */
public class b {
	private int a;
	private String b;
	private JSONObject c;
	
	public b() {
	}
	
	public b(int type, String name, JSONObject data) {
		this.a = type;
		this.b = name;
		this.c = data;
	}
	
	public String a() {
		return b;
	}
	
	public JSONObject b() {
		return c;
	}
	
}

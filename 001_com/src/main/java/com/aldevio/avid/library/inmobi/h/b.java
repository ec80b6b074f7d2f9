package com.aldevio.avid.library.inmobi.h;

import java.lang.ref.WeakReference;

/**
 * Holds an object without keeping it alive, so a session does not outlive its view.
 */
public class b<T> {
	private WeakReference<T> a;
	
	public b(T object) {
		a(object);
	}
	
	public T a() {
		return a.get();
	}
	
	public void a(T object) {
		a = new WeakReference<T>(object);
	}
	
}

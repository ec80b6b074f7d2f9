package com.aldevio.avid.library.inmobi.h;

import java.lang.ref.WeakReference;

/**
 * Holds an object without keeping it alive, so a session does not outlive its view.
 */
public class WeakHolder<T> {
	private WeakReference<T> reference;
	
	public WeakHolder(T object) {
		set(object);
	}
	
	public T get() {
		return reference.get();
	}
	
	public void set(T object) {
		reference = new WeakReference<T>(object);
	}
	
}

package com.altavel.adsdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Carries an object that can't be parcelled through Intent extras within this process: only the key
 * is written to the parcel, and the object is looked up again by that key.
 */
public class Sharable<T> implements Parcelable {
	private static final HashMap<String, Object> objects = new HashMap<String, Object>();
	private final T obj;
	private final String key;

	public Sharable(T obj, String key) {
		this.obj = obj;
		this.key = key;
		synchronized (objects) {
			objects.put(key, obj);
		}
	}

	public T obj() {
		return obj;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
	}

	public static final Creator<Sharable<?>> CREATOR = new Creator<Sharable<?>>() {
		@Override
		public Sharable<?> createFromParcel(Parcel source) {
			String key = source.readString();
			synchronized (objects) {
				return new Sharable<Object>(objects.get(key), key);
			}
		}

		@Override
		public Sharable<?>[] newArray(int size) {
			return new Sharable<?>[size];
		}
	};
}

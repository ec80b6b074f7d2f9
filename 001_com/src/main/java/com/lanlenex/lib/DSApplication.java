/*
 * Forwards the application's attach and create callbacks to Whale, each before the matching
 * superclass call, so the library sees them first.
 */
package com.lanlenex.lib;

import android.app.Application;
import android.content.Context;

import com.idsky.single.pack.Whale;

public class DSApplication extends Application {

	@Override
	public void onCreate() {
		Whale.onAppCreate(this);
		super.onCreate();
	}

	@Override
	protected void attachBaseContext(Context base) {
		Whale.onAppAttachBaseContext(this);
		super.attachBaseContext(base);
	}

}

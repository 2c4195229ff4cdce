/*
 * Stand-in for the internals of the Ralnevan push SDK, which no registry serves (RalnevanSDK.java
 * in src/main is the SDK's own entry point). Its state lives in the app's SharedPreferences;
 * what the SDK would send to the push server is written to the Android log under "Ralnevan".
 */
package com.ralnevan.sdk.api;

import android.content.Context;
import android.util.Log;

import com.ralnevan.sdk.b_2;

/** Moves this device to a new app key: stores it and tells the push server. */
class i implements Runnable {
	private final Context context;
	private final Object appKey;

	i(Context context, Object appKey) {
		this.context = context;
		this.appKey = appKey;
	}

	@Override
	public void run() {
		b_2.b(context, String.valueOf(appKey));
		Log.i("Ralnevan", "update app key xid=" + b_2.n(context) + " to " + b_2.i(context));
	}
}

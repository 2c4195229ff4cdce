/*
 * Stand-in for the internals of the Ralnevan push SDK, which no registry serves (RalnevanSDK.java
 * in src/main is the SDK's own entry point). Its state lives in the app's SharedPreferences;
 * what the SDK would send to the push server is written to the Android log under "Ralnevan".
 */
package com.ralnevan.sdk.api;

import android.content.Context;
import android.util.Log;

import com.ralnevan.sdk.b_2;

/** Tells the push server to enable notifications for this device; the switch is already stored. */
class f implements Runnable {
	private final Context context;

	f(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		Log.i("Ralnevan", "enable notifications xid=" + b_2.n(context) + ", enabled=" + b_2.f(context));
	}
}

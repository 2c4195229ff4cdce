/*
 * Stand-in for the internals of the Ralnevan push SDK, which no registry serves (RalnevanSDK.java
 * in src/main is the SDK's own entry point). Its state lives in the app's SharedPreferences;
 * what the SDK would send to the push server is written to the Android log under "Ralnevan".
 */
package com.ralnevan.sdk.api;

import android.content.Context;
import android.util.Log;

import com.ralnevan.sdk.SdkSettings;

/** Sends the push server the untag request for this device. */
class UntagTask implements Runnable {
	private final String tag;
	private final Context context;

	UntagTask(String tag, Context context) {
		this.tag = tag;
		this.context = context;
	}

	@Override
	public void run() {
		Log.i("Ralnevan", "untag xid=" + SdkSettings.getXid(context) + " tag=" + tag);
	}
}

/*
 * Stand-in for the internals of the Ralnevan push SDK, which no registry serves (RalnevanSDK.java
 * in src/main is the SDK's own entry point). Its state lives in the app's SharedPreferences;
 * what the SDK would send to the push server is written to the Android log under "Ralnevan".
 */
package com.ralnevan.sdk.api;

import android.content.Context;
import android.util.Log;

import com.ralnevan.sdk.SdkSettings;

/** Moves this device to a new app key: stores it and tells the push server. */
class UpdateAppKeyTask implements Runnable {
	private final Context context;
	private final Object appKey;

	UpdateAppKeyTask(Context context, Object appKey) {
		this.context = context;
		this.appKey = appKey;
	}

	@Override
	public void run() {
		SdkSettings.setAppKey(context, String.valueOf(appKey));
		Log.i("Ralnevan", "update app key xid=" + SdkSettings.getXid(context) + " to " + SdkSettings.getAppKey(context));
	}
}

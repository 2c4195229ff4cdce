/*
 * Stand-in for the internals of the Ralnevan push SDK, which no registry serves (RalnevanSDK.java
 * in src/main is the SDK's own entry point). Its state lives in the app's SharedPreferences;
 * what the SDK would send to the push server is written to the Android log under "Ralnevan".
 */
package com.ralnevan.sdk.api;

import android.content.Context;
import android.util.Log;

import com.ralnevan.sdk.SdkSettings;

/** Tells the push server to disable notifications for this device; the switch is already stored. */
class DisableNotificationTask implements Runnable {
	private final Context context;

	DisableNotificationTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		Log.i("Ralnevan", "disable notifications xid=" + SdkSettings.getXid(context) + ", enabled=" + SdkSettings.isNotificationEnabled(context));
	}
}

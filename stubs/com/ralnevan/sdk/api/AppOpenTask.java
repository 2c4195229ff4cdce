/*
 * Stand-in for the internals of the Ralnevan push SDK, which no registry serves (RalnevanSDK.java
 * in src/main is the SDK's own entry point). Its state lives in the app's SharedPreferences;
 * what the SDK would send to the push server is written to the Android log under "Ralnevan".
 */
package com.ralnevan.sdk.api;

import android.content.Context;
import android.util.Log;

import com.ralnevan.sdk.SdkSettings;

import java.util.Calendar;

/** Records that the app was opened: reports the time since the last open, then stores now. */
class AppOpenTask implements Runnable {
	private final Context context;

	AppOpenTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		Calendar lastOpen = RalnevanSDK.getLastOpenCalendar(context);
		Log.i("Ralnevan", "app open, xid=" + SdkSettings.getXid(context) + ", last open " + (lastOpen == null ? "unknown" : lastOpen.getTime()));
		RalnevanSDK.setLastOpenCalendar(context, Calendar.getInstance());
	}
}

/*
 * Stand-in for the internals of the Ralnevan push SDK, which no registry serves (RalnevanSDK.java
 * in src/main is the SDK's own entry point). Its state lives in the app's SharedPreferences;
 * what the SDK would send to the push server is written to the Android log under "Ralnevan".
 */
package com.ralnevan.sdk.c;

import android.util.Log;

/** The SDK's queue of lifecycle events for the push server; the stand-in keeps none. */
public final class a {

	/** Kinds of lifecycle event. */
	public enum a_2 {
		APP_FIRST_OPEN
	}

	private a() {
	}

	/** Starts a new event queue. */
	public static void e() {
		Log.i("Ralnevan", "event queue reset");
	}

	/** Sends the queued events to the push server. */
	public static void b() {
		Log.i("Ralnevan", "event queue sent");
	}
}

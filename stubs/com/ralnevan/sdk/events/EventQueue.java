/*
 * Stand-in for the internals of the Ralnevan push SDK, which no registry serves (RalnevanSDK.java
 * in src/main is the SDK's own entry point). Its state lives in the app's SharedPreferences;
 * what the SDK would send to the push server is written to the Android log under "Ralnevan".
 */
package com.ralnevan.sdk.events;

import android.util.Log;

/** The SDK's queue of lifecycle events for the push server; the stand-in keeps none. */
public final class EventQueue {

	private EventQueue() {
	}

	/** Starts a new event queue. */
	public static void reset() {
		Log.i("Ralnevan", "event queue reset");
	}

	/** Sends the queued events to the push server. */
	public static void send() {
		Log.i("Ralnevan", "event queue sent");
	}
}

/*
 * Stand-in for the internals of the Ralnevan push SDK, which no registry serves (RalnevanSDK.java
 * in src/main is the SDK's own entry point). Its state lives in the app's SharedPreferences;
 * what the SDK would send to the push server is written to the Android log under "Ralnevan".
 */
package com.ralnevan.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralnevan.sdk.SdkSettings;

import java.util.UUID;

/**
 * Registers the device with the push service for the stored sender id. The stand-in hands out the
 * registration itself, as C2DM would: a REGISTRATION broadcast to the app's receiver.
 */
class RegistrationTask implements Runnable {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private final Context context;

	RegistrationTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		Intent registration = new Intent(ACTION_REGISTRATION);
		registration.setPackage(context.getPackageName());
		registration.addCategory(context.getPackageName());
		String senderId = SdkSettings.getSenderId(context);
		if (senderId == null) {
			registration.putExtra("error", "SERVICE_NOT_AVAILABLE");
		} else {
			if (SdkSettings.getXid(context) == null) {
				SdkSettings.setXid(context, UUID.randomUUID().toString());
			}
			registration.putExtra("registration_id", senderId + ":" + UUID.randomUUID());
			Log.i("Ralnevan", "register app " + SdkSettings.getAppKey(context) + " for sender " + senderId + ", xid=" + SdkSettings.getXid(context));
		}
		context.sendBroadcast(registration);
	}
}

/*
 * Stand-in for the internals of the Ralnevan push SDK, which no registry serves (RalnevanSDK.java
 * in src/main is the SDK's own entry point). Its state lives in the app's SharedPreferences;
 * what the SDK would send to the push server is written to the Android log under "Ralnevan".
 */
package com.ralnevan.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralnevan.sdk.SdkSettings;

/**
 * Receives the push service's broadcasts: a REGISTRATION stores the registration and calls
 * onRegistered (onC2dmError when it carries an error); a RECEIVE hands its extras to onMessage.
 */
public abstract class RalnevanBroadcastReceiver extends BroadcastReceiver {
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (RegistrationTask.ACTION_REGISTRATION.equals(intent.getAction())) {
			String error = intent.getStringExtra("error");
			if (error != null) {
				onC2dmError(context, error);
			} else if (intent.getStringExtra("registration_id") != null) {
				SdkSettings.setRegistrationId(context, intent.getStringExtra("registration_id"));
				onRegistered(context);
			}
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			onMessage(context, extras == null ? new Bundle() : extras);
		}
	}

	protected abstract void onRegistered(Context context);

	protected abstract void onC2dmError(Context context, String error);

	protected abstract void onMessage(Context context, Bundle extras);
}

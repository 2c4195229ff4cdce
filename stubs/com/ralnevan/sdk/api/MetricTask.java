/*
 * Stand-in for the internals of the Ralnevan push SDK, which no registry serves (RalnevanSDK.java
 * in src/main is the SDK's own entry point). Its state lives in the app's SharedPreferences;
 * what the SDK would send to the push server is written to the Android log under "Ralnevan".
 */
package com.ralnevan.sdk.api;

import android.content.Context;
import android.util.Log;

import com.ralnevan.sdk.SdkSettings;
import com.ralnevan.sdk.metrics.MetricAction;

/** Sends the push server one metric of this device. */
class MetricTask implements Runnable {
	private final Context context;
	private final MetricAction metricAction;
	private final String criteria;

	MetricTask(Context context, MetricAction metricAction, String criteria) {
		this.context = context;
		this.metricAction = metricAction;
		this.criteria = criteria;
	}

	@Override
	public void run() {
		Log.i("Ralnevan", "metric xid=" + SdkSettings.getXid(context) + " action=" + metricAction + " criteria=" + criteria);
	}
}

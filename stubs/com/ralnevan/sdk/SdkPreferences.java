/*
 * Stand-in for the internals of the Ralnevan push SDK, which no registry serves (RalnevanSDK.java
 * in src/main is the SDK's own entry point). Its state lives in the app's SharedPreferences;
 * what the SDK would send to the push server is written to the Android log under "Ralnevan".
 */
package com.ralnevan.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Preference strings and the date format the SDK stores times in. */
public final class SdkPreferences {
	static final String PREFS = "ralnevan_sdk";
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS Z";

	private SdkPreferences() {
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Stores a string under the key. */
	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** The string stored under the key, or the default. */
	public static String getString(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	public static Calendar parseDate(String date) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date));
		return calendar;
	}
}

/*
 * Stand-in for the internals of the Ralnevan push SDK, which no registry serves (RalnevanSDK.java
 * in src/main is the SDK's own entry point). Its state lives in the app's SharedPreferences;
 * what the SDK would send to the push server is written to the Android log under "Ralnevan".
 */
package com.ralnevan.sdk;

import android.content.Context;

/** The SDK's settings: app key, sender id, registration, notification icon and switch, xid. */
public final class SdkSettings {
	static final String APP_KEY = "appKey";
	static final String SENDER_ID = "senderId";
	static final String REGISTERED = "registered";
	static final String REGISTRATION_ID = "registrationId";
	static final String NOTIFICATION_ICON = "notificationIcon";
	static final String NOTIFICATION_ENABLED = "notificationEnabled";
	static final String XID = "xid";

	private SdkSettings() {
	}

	/** True while the device has no registration with the push service. */
	public static boolean isUnregistered(Context context) {
		return !SdkPreferences.prefs(context).getBoolean(REGISTERED, false);
	}

	/** Stores the app key. */
	public static void setAppKey(Context context, String appKey) {
		SdkPreferences.putString(context, APP_KEY, appKey);
	}

	/** Stores the sender id. */
	public static void setSenderId(Context context, String senderId) {
		SdkPreferences.putString(context, SENDER_ID, senderId);
	}

	public static String getSenderId(Context context) {
		return SdkPreferences.getString(context, SENDER_ID, null);
	}

	/** Stores whether the device is registered. */
	public static void setRegistered(Context context, boolean registered) {
		SdkPreferences.prefs(context).edit().putBoolean(REGISTERED, registered).commit();
	}

	/** Stores the registration the push service handed out, which registers the device. */
	public static void setRegistrationId(Context context, String registrationId) {
		SdkPreferences.putString(context, REGISTRATION_ID, registrationId);
		setRegistered(context, true);
	}

	/** Stores the status bar icon of notifications. */
	public static void setNotificationIcon(int iconResourceId, Context context) {
		SdkPreferences.prefs(context).edit().putInt(NOTIFICATION_ICON, iconResourceId).commit();
	}

	/** The status bar icon of notifications, the app's own icon until one is set. */
	public static int getNotificationIcon(Context context) {
		return SdkPreferences.prefs(context).getInt(NOTIFICATION_ICON, context.getApplicationInfo().icon);
	}

	/** Stores whether notifications are shown. */
	public static void setNotificationEnabled(Context context, boolean enabled) {
		SdkPreferences.prefs(context).edit().putBoolean(NOTIFICATION_ENABLED, enabled).commit();
	}

	/** Whether notifications are shown; they are until disabled. */
	public static boolean isNotificationEnabled(Context context) {
		return SdkPreferences.prefs(context).getBoolean(NOTIFICATION_ENABLED, true);
	}

	/** The app key. */
	public static String getAppKey(Context context) {
		return SdkPreferences.getString(context, APP_KEY, null);
	}

	/** The device's Ralnevan identifier, null until registered. */
	public static String getXid(Context context) {
		return SdkPreferences.getString(context, XID, null);
	}

	public static void setXid(Context context, String xid) {
		SdkPreferences.putString(context, XID, xid);
	}
}

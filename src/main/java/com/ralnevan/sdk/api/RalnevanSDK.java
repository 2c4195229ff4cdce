package com.ralnevan.sdk.api;

import android.content.Context;
import android.os.Build;

import com.ralnevan.sdk.SdkPreferences;
import com.ralnevan.sdk.SdkSettings;
import com.ralnevan.sdk.events.EventQueue;
import com.ralnevan.sdk.metrics.MetricAction;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Ralnevan SDK entry point.
 */
public final class RalnevanSDK {

	/**
	 * Make constructor private
	 */
	private RalnevanSDK() {

	}

	/**
	 * Stores the given calendar's time as the app's last open time.
	 * 
	 * @param context
	 *            Android Context
	 * @param calendar
	 *            last open time
	 */
	static void setLastOpenCalendar(Context context, Calendar calendar) {
		// Only the instant from getTime() is passed on, so the calendar's time zone is not kept. A
		// null calendar throws.
		SdkPreferences.putString(context, "appLastOpen", SdkPreferences.formatDate(calendar.getTime()));
	}

	/**
	 * Returns Ralnevan SDK version number
	 * 
	 * @return SDK Version number
	 */
	public static String getSdkVerNumber() {

		return "2.0.05.09";

	}

	/**
	 * Start Ralnevan Service.
	 * 
	 * @param context
	 *            Android Context
	 * @param appKey
	 *            Ralnevan App Key. This key is unique identifier to identify the app.
	 * @param senderId
	 *            Sender Id given by GCM
	 */
	public static synchronized void start(final Context context, final String appKey, final String senderId) {

		// All arguments are checked before anything is stored or any thread is started. The key
		// and sender id are checked before the context.
		if (appKey == null || appKey.length() == 0) {
			throw new IllegalArgumentException("App Key should not be null or empty.");
		}
		if (senderId == null || senderId.length() == 0) {
			throw new IllegalArgumentException("Sender Id should not be null or empty.");
		}

		if (context == null) {
			throw new IllegalArgumentException("Context should not be null.");
		}

		// Only when this check passes are the app key and sender id stored and the registration
		// started. The app-open task below starts on every call either way.
		if (SdkSettings.isUnregistered(context)) {
			EventQueue.reset();
			EventQueue.send();

			SdkSettings.setAppKey(context, appKey);
			SdkSettings.setSenderId(context, senderId);
			SdkSettings.setRegistered(context, false);

			// Below API level 8, the registration never runs, but the values above are still stored.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				(new Thread(new RegistrationTask(context))).start();
			}

		}

		(new Thread(new AppOpenTask(context))).start();

	}

	/**
	 * Sets the icon for the displayed notification message.
	 * 
	 * @param defResourceId
	 *            Icon to be shown on the status bar when message arrived.
	 */
	public static void setNotificationIcon(final int defResourceId, final Context context) {
		SdkSettings.setNotificationIcon(defResourceId, context);
	}

	/**
	 * Use this method to disable Notification
	 */
	public static void disableNotification(final Context context) {
		// The flag is written on the caller's thread before the worker thread starts.
		SdkSettings.setNotificationEnabled(context, false);

		(new Thread(new DisableNotificationTask(context))).start();
	}

	/**
	 * Use this method to enable Notification
	 */
	public static void enableNotification(final Context context) {
		SdkSettings.setNotificationEnabled(context, true);

		(new Thread(new EnableNotificationTask(context))).start();
	}

	/**
	 * Returns icon stored internally for Ralnevan status bar notification
	 * 
	 * @param context
	 *            Android Context
	 * @return defResourceId Icon to be shown on the status bar when message
	 *         arrived.
	 */
	public static int getNotifIcon(Context context) {
		return SdkSettings.getNotificationIcon(context);
	}

	/**
	 * Return XID String to caller.
	 * 
	 * @param context
	 * @return xid (Ralnevan Identifier) as String.
	 */
	public static String getXidKey(Context context) {

		return SdkSettings.getXid(context);
	}

	/**
	 * Returns current status of notification enabled.
	 * 
	 * @param context
	 *            Android Context
	 * @return
	 */
	public static boolean isNotificationEnabled(Context context) {
		return SdkSettings.isNotificationEnabled(context);
	}

	/**
	 * Tag given device with a tag. Does nothing below API level 8.
	 * 
	 * @param context
	 * @param tag
	 */
	public static void addTag(Context context, String tag) {
		// Below API level 8 the tag is dropped without any error.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			(new Thread(new TagTask(tag, context))).start();
		}

	}

	/**
	 * Remove a tag from the device. Does nothing below API level 8.
	 * 
	 * @param context
	 * @param tag
	 */
	public static void unTag(Context context, String tag) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			(new Thread(new UntagTask(tag, context))).start();
		}
	}

	/**
	 * Get device app key from shared prefference
	 * 
	 * @param context
	 * @return AppKey
	 */
	public static String getAppKey(final Context context) {
		return SdkSettings.getAppKey(context);
	}

	/**
	 * Adds a metric.
	 * 
	 * @param context
	 *            Android Context
	 * @param metricAction
	 * @param criteria
	 */
	public static void addMetric(final Context context, final MetricAction metricAction, final String criteria) {
		(new Thread(new MetricTask(context, metricAction, criteria))).start();
	}

	/**
	 * Get Last open time
	 * 
	 * @param context
	 * @return last open time, or null if the stored value can't be parsed
	 */
	static Calendar getLastOpenCalendar(Context context) {
		// Null is returned only on a ParseException. When nothing is stored, the formatted Date(0)
		// default is parsed instead.
		Calendar mLastOpenCalendar = null;
		try {
			mLastOpenCalendar = SdkPreferences.parseDate(SdkPreferences.getString(context,
					"appLastOpen", SdkPreferences.formatDate(new Date(0))));
		} catch (ParseException e) {
			// leave null
		}
		return mLastOpenCalendar;
	}

	/**
	 * Supported modification task: UPDATE_APPKEY
	 * 
	 * @param context
	 * @param mKeyToModify
	 * @param value
	 * @return always null
	 */
	public static Object addTask(Context context, String mKeyToModify, Object value) {
		// A null key throws NullPointerException. Any key other than UPDATE_APPKEY is silently
		// ignored, and the result is null either way.
		if (mKeyToModify.equals("UPDATE_APPKEY")) {
			(new Thread(new UpdateAppKeyTask(context, value))).start();
		}

		return null;

	}


}

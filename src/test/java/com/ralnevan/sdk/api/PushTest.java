/*
 * Checks the Ralnevan SDK inside the running app: registration at start, push broadcasts turned
 * into notifications while notifications are enabled, and tags, metrics, an app-key update and the
 * last open time. push sends a broadcast with the receive action and the app's package,
 * notifications counts what the shadow NotificationManager has posted, and logged searches the
 * SDK's log tag for a message.
 */
package com.ralnevan.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quadelin.android.R;
import com.quadelin.android.RunningApp;
import com.ralnevan.sdk.SdkSettings;
import com.ralnevan.sdk.metrics.MetricAction;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PushTest extends RunningApp {

	private int notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
	}

	private void push(String message) {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra("message", message));
		// waitFor with a condition that is always true is relied on to let the broadcast be
		// handled before the caller counts notifications.
		waitFor(() -> true);
	}

	private static boolean logged(String text) {
		return ShadowLog.getLogsForTag("Ralnevan").stream().anyMatch(log -> log.msg.contains(text));
	}

	@Test
	public void startRegistersTheAppAndMessagesBecomeNotificationsWhileEnabled() {
		// Registration runs after the app starts, so the test waits until the SDK no longer counts
		// as unregistered.
		waitFor(() -> !SdkSettings.isUnregistered(app));
		assertEquals("YOUR_RALNEVAN_APP_KEY", RalnevanSDK.getAppKey(app));
		assertEquals("YOUR_C2DM_SENDER_ID", SdkSettings.getSenderId(app));
		assertTrue(RalnevanSDK.getXidKey(app) != null);

		push("Hello");
		assertEquals(1, notifications());
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// The notification uses the app logo as its small icon and the pushed message as its text.
		assertEquals(R.drawable.ralnevan_app_logo, shown.getSmallIcon().getResId());
		assertEquals("Hello", shadowOf(shown).getContentText().toString());

		RalnevanSDK.disableNotification(app);
		assertFalse(RalnevanSDK.isNotificationEnabled(app));
		// While notifications are disabled a message adds nothing; after enabling them the next
		// one shows, bringing the total to two.
		push("Hidden");
		assertEquals(1, notifications());
		RalnevanSDK.enableNotification(app);
		push("Shown");
		assertEquals(2, notifications());
	}

	@Test
	public void tagsMetricsAppKeyUpdateAndLastOpenTime() {
		// the start stores this open's time, which may replace an earlier one
		waitFor(() -> Math.abs(RalnevanSDK.getLastOpenCalendar(app).getTimeInMillis() - System.currentTimeMillis()) < 60000);

		RalnevanSDK.addTag(app, "summer");
		RalnevanSDK.unTag(app, "winter");
		RalnevanSDK.addMetric(app, MetricAction.SHARE, "campaign 3");
		// The UPDATE_APPKEY task replaces the stored key; tags, untags and metrics show only in
		// the log, so the test waits for the metric entry, then checks each.
		RalnevanSDK.addTask(app, "UPDATE_APPKEY", "NEW_KEY");
		waitFor(() -> "NEW_KEY".equals(RalnevanSDK.getAppKey(app)) && logged("metric"));
		assertTrue(logged("tag=summer") && logged("untag") && logged("criteria=campaign 3"));
	}
}

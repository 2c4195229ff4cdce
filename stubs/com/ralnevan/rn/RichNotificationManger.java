/*
 * Stand-in for the internals of the Ralnevan push SDK, which no registry serves (RalnevanSDK.java
 * in src/main is the SDK's own entry point). Its state lives in the app's SharedPreferences;
 * what the SDK would send to the push server is written to the Android log under "Ralnevan".
 */
package com.ralnevan.rn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.ralnevan.sdk.api.RalnevanSDK;

/**
 * Shows a push message as a status bar notification that opens the app. The message's "title"
 * (the app's name when absent) and "message" extras give its texts.
 */
public final class RichNotificationManger {
	static final String CHANNEL_ID = "ralnevan";
	private static int lastId = 0;

	private RichNotificationManger() {
	}

	public static void processNotifExtras(Context context, Bundle extras) {
		if (!RalnevanSDK.isNotificationEnabled(context)) {
			return;
		}
		String title = extras.getString("title");
		if (title == null) {
			title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (open != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
		}
		builder.setSmallIcon(RalnevanSDK.getNotifIcon(context))
				.setContentTitle(title)
				.setContentText(extras.getString("message"))
				.setAutoCancel(true);
		synchronized (RichNotificationManger.class) {
			manager.notify(++lastId, builder.build());
		}
	}
}

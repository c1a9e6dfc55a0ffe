/*
 * Turns a received broadcast into a notification titled with the app name, with the intent's
 * "message" extra as its text and the default sound, dismissed when tapped.
 */
package com.quabetro.broadcasts;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quabetro.R;

/**
 * Raised by the "alert" push message: shows its message as a notification with sound.
 */
public class MyAlarm extends BroadcastReceiver {

	private static final int ALARM_NOTIFICATION_ID = 4;

	@Override
	public void onReceive(Context context, Intent intent) {
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon_logo_purple)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(intent.getStringExtra("message"))
				.setDefaults(Notification.DEFAULT_SOUND)
				.setAutoCancel(true)
				.build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id means a new alert replaces one still shown instead of adding another.
		notificationManager.notify(ALARM_NOTIFICATION_ID, notification);
	}
}

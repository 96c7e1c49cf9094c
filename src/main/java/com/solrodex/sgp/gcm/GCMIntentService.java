/*
 * Turns each incoming push message into a system notification. onMessage builds a launcher intent
 * for this package and wraps it in an immutable PendingIntent. On API 26 and later it first makes
 * sure a notification channel exists. The notification is always posted under one fixed id, so a
 * new message replaces the previous one instead of adding a second.
 */
package com.solrodex.sgp.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gcm.GCMBaseIntentService;
import com.solrodex.sgp.R;

/**
 * Push messages: each message is shown as a notification whose tap opens the app, with the extra
 * "from" that marks a start from a push.
 */
public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Channel id used on API 26 and later; the app's label doubles as the channel's visible name.
	 */
	static final String CHANNEL_ID = "push";
	/**
	 * Every message reuses this id, so at most one push notification from this service is shown at
	 * a time.
	 */
	static final int NOTIFICATION_ID = 1;

	protected GCMIntentService(String... senderIds) {
		super(senderIds);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// The launcher action and category, limited to this package, resolve to the app's launcher
		// screen. NEW_TASK is needed because the start does not come from an activity.
		// RESET_TASK_IF_NEEDED brings an existing task to its front state.
		Intent open = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName()).putExtra("from", "gcm")
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// With request code 0 and FLAG_UPDATE_CURRENT, each message updates the same PendingIntent
		// instead of creating another.
		PendingIntent tap = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Creating a channel that already exists with the same values changes nothing, so this
			// is safe to call on every message.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// The body text is the message's "message" extra. Auto-cancel removes the notification
		// once it is tapped.
		builder.setSmallIcon(R.drawable.push_logo).setContentTitle(title)
				.setContentText(intent.getStringExtra("message")).setContentIntent(tap).setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}

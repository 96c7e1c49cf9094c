/*
 * Sends a push receive broadcast and follows it: the receiver starts the app's GCMIntentService,
 * which the test builds from the recorded intent and runs with handleIntent, since Robolectric
 * does not run started services by itself. The service must then post exactly one notification
 * whose text is the message extra and whose content intent opens this package's launcher activity
 * with a from extra.
 */
package com.solrodex.sgp.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMBaseIntentService;
import com.solrodex.game.android.scf.GCMIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** B8: a push broadcast reaches the app's GCMIntentService, which shows a notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	@Test
	public void messageShowsNotificationOpeningTheApp() {
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent(GCMBaseIntentService.ACTION_RECEIVE).addCategory(context.getPackageName())
				.putExtra("message", "New chapter"));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService consumes the intent the receiver started the service with; the
		// same intent then builds the service.
		Intent message = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), message.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, Shadows.shadowOf(manager).size());
		Notification notification = Shadows.shadowOf(manager).getAllNotifications().get(0);
		assertEquals("New chapter", notification.extras.getString(Notification.EXTRA_TEXT));
		// getSavedIntent gives the intent wrapped in the PendingIntent, and isActivity confirms it
		// was made to start an activity.
		Intent open = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
		assertTrue(Shadows.shadowOf(notification.contentIntent).isActivity());
		assertEquals(Intent.ACTION_MAIN, open.getAction());
		assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(context.getPackageName(), open.getPackage());
		assertTrue(open.hasExtra("from"));
	}
}

/*
 * Sends an install referrer broadcast and checks that the app keeps the intent in SgpAppBean's
 * private intent field and passes it to the SDK receivers whose keys these settings set. Each SDK
 * receiver exposes a static received list, so the test clears all four first, then expects one
 * intent in each of the first three and none in the fourth, whose key is blank.
 */
package com.solrodex.sgp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.distimo.sdk.InstallReferrerReceiver;
import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.solrodex.sgp.SgpAppBean;

import it.partytrack.sdk.ReferrerReceiver;

import java.lang.reflect.Field;
import java.util.List;

import jp.appAdForce.android.InstallReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** B6: an install referrer broadcast is kept on the bean and handed to each SDK whose key is set. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc001") // SDK keys set, Distimo's blank
public class SgpInstallReceiverTest {

	@Test
	public void referrerReachesSdksWithKeys() throws Exception {
		// The order matters: the loop below checks only the first three lists, and the fourth is
		// checked for no delivery.
		List<?>[] receivers = { InstallReceiver.received, ReferrerReceiver.received, CampaignTrackingReceiver.received, InstallReferrerReceiver.received };
		for (List<?> list : receivers) {
			list.clear();
		}
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));
		// Broadcasts are delivered on the main looper, so it is idled before anything is checked.
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		// intent is private, so reflection reads the broadcast the bean kept.
		Field kept = SgpAppBean.class.getDeclaredField("intent");
		kept.setAccessible(true);
		assertEquals("utm_source=friend", ((Intent) kept.get(SgpAppBean.getBean(context))).getStringExtra("referrer"));
		for (int i = 0; i < 3; i++) {
			assertEquals(1, receivers[i].size());
			assertEquals("utm_source=friend", ((Intent) receivers[i].get(0)).getStringExtra("referrer"));
		}
		assertTrue(InstallReferrerReceiver.received.isEmpty());
	}
}

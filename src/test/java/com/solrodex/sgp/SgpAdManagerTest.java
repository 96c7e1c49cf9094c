/*
 * Clears every SDK's static call log, then starts SgpMovieActivity through setup and asserts the
 * exact, ordered calls each SDK received. Two trackEvent calls follow, a new user at price 0 and a
 * 300 JPY purchase, with their records checked in each log. Pausing and stopping the screen then
 * checks the lifecycle calls. The subList offsets skip the calls already asserted, so adding or
 * removing a startup call shifts them.
 */
package com.solrodex.sgp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.apsalar.sdk.Apsalar;
import com.distimo.sdk.DistimoSDK;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.norvanor.c_2;
import com.solrodex.sgp.activity.SgpMovieActivity;
import com.tapjoy.TapjoyConnect;

import it.partytrack.sdk.Track;

import java.util.List;

import jp.appAdForce.android.AdManager;
import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.LtvManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** B7: the SDKs whose keys are set start with the first screen, get its lifecycle and the events. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc001") // SDK keys set, Distimo's and Tapjoy's blank
public class SgpAdManagerTest {

	@Test
	public void sdksWithKeysStartAndGetLifecycleAndEvents() {
		List<?>[] logs = { Apsalar.calls, DistimoSDK.calls, AppEventsLogger.calls, EasyTracker.calls, TapjoyConnect.calls,
				Track.calls, AdManager.calls, AnalyticsManager.calls, LtvManager.calls, c_2.calls };
		// The logs are static and outlive each test, so clearing them keeps earlier runs out of
		// the assertions.
		for (List<?> log : logs) {
			log.clear();
		}
		ActivityController<SgpMovieActivity> screen = Robolectric.buildActivity(SgpMovieActivity.class).setup();
		SgpMovieActivity activity = screen.get();

		assertEquals(asList("setFBAppId fb-app-1", "startSession aps-key aps-secret"), Apsalar.calls);
		assertEquals(asList("start 123 pt-key"), Track.calls);
		assertEquals(asList("updateFrom2_10_4g", "new", "sendConversion appsmap://game.example/fox"), AdManager.calls);
		assertEquals(asList("onCreate cb-id cb-sig", "onStart", "startSession", "showInterstitial"), c_2.calls);
		assertEquals(asList("activityStart SgpMovieActivity"), EasyTracker.calls);
		assertEquals(asList("sendStartSession"), AnalyticsManager.calls);
		assertEquals(asList("newLogger", "activateApp fb-app-1"), AppEventsLogger.calls);
		assertTrue(DistimoSDK.calls.isEmpty());
		assertTrue(TapjoyConnect.calls.isEmpty());

		SgpAdManager ads = SgpAppBean.getBean(activity).getAdManager();
		ads.trackEvent(activity, "AUTH1", "NewUser", 0, null);
		ads.trackEvent(activity, "AUTH1", "story_001", 300, "JPY");
		// Entries 2 and 3 follow the two startup calls; the new-user event carries only the
		// authcode, the purchase also carries sku and price.
		assertEquals(asList("eventJSON newuser {\"authcode\":\"AUTH1\"}",
				"eventJSON purchase {\"sku\":\"story_001\",\"price\":300,\"authcode\":\"AUTH1\"}"), Apsalar.calls.subList(2, 4));
		// LtvManager has nothing at startup, so its whole log is the two conversions.
		assertEquals(asList("sendLtvConversion 55 AUTH1 _sku=NewUser&_price=0",
				"sendLtvConversion 55 AUTH1 _sku=story_001&_price=300"), LtvManager.calls);
		// Index 0 is the startup call; each event sets client_id before its own call.
		assertEquals(asList("setOptionalparam client_id AUTH1", "event 7", "setOptionalparam client_id AUTH1",
				"payment story_001 300.0 JPY 1"), Track.calls.subList(1, 5));
		assertEquals(asList("logEvent fb_mobile_complete_registration", "logPurchase 300 JPY"), AppEventsLogger.calls.subList(2, 4));
		assertTrue(DistimoSDK.calls.isEmpty());

		screen.pause().stop();
		// The first four calls are the startup ones, so the lifecycle calls are entries 4 and 5.
		assertEquals(asList("onPause", "onStop"), c_2.calls.subList(4, 6));
		assertEquals("activityStop SgpMovieActivity", EasyTracker.calls.get(1));
	}
}

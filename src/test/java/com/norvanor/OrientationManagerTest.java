/*
 * Checks that OrientationManager throws IllegalStateException when ContextHolder holds no context.
 * It then checks that a landscape activity rotated a quarter turn is reported as LANDSCAPE at
 * ANGLE_0. After that it sets the forced orientation fields through reflection, steps through
 * three orientations with their expected angles, and finally checks that UNSPECIFIED reports the
 * display again.
 */
package com.norvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.Surface;
import android.view.WindowManager;

import com.sdk.orientation.screen.Orientation;
import com.sdk.orientation.screen.Orientation.Angle;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** B10: requested orientation and screen angle from the held context and the forced orientation. */
@RunWith(RobolectricTestRunner.class)
public class OrientationManagerTest {

	@Test
	public void requestedOrientationAndAngle() throws Exception {
		OrientationManager manager = OrientationManager.getInstance();
		// Cleared first, so the exception is expected whatever earlier tests left in the shared
		// holder.
		ContextHolder.getInstance().context = null;
		try {
			manager.getRequestedOrientation();
			fail("no context held");
		} catch (IllegalStateException expected) {
		}

		// A phone held in landscape: the display is turned a quarter from its natural portrait.
		RuntimeEnvironment.setQualifiers("+land");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Shadows.shadowOf(((WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		c_2.a().a(activity, "id", "sig", null);
		assertEquals(Orientation.LANDSCAPE, manager.getRequestedOrientation());
		assertEquals(Angle.ANGLE_0, manager.getScreenAngle());

		// Each forced orientation moves the expected angle on by a quarter turn: 90, 180 and then
		// 270.
		force(manager, Orientation.PORTRAIT_REVERSE);
		assertEquals(Orientation.PORTRAIT_REVERSE, manager.getRequestedOrientation());
		assertEquals(Angle.ANGLE_90, manager.getScreenAngle());
		force(manager, Orientation.LANDSCAPE_REVERSE);
		assertEquals(Angle.ANGLE_180, manager.getScreenAngle());
		force(manager, Orientation.PORTRAIT);
		assertEquals(Angle.ANGLE_270, manager.getScreenAngle());
		// UNSPECIFIED brings back the values read from the activity's display.
		force(manager, Orientation.UNSPECIFIED);
		assertEquals(Orientation.LANDSCAPE, manager.getRequestedOrientation());
		assertEquals(Angle.ANGLE_0, manager.getScreenAngle());
	}

	/** Nothing in the app sets the forced orientation, so the test sets its fields directly. */
	private static void force(OrientationManager manager, Orientation orientation) throws Exception {
		set(manager, "orientationLocked", true);
		set(manager, "forcedOrientation", orientation);
	}

	private static void set(Object target, String name, Object value) throws Exception {
		// The names must match the private fields exactly; a renamed field makes getDeclaredField
		// throw NoSuchFieldException.
		Field field = OrientationManager.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}

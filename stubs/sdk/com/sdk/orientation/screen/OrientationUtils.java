/*
 * Uses ROTATION_* as 0..3: landscape at ROTATION_90 gives natural PORTRAIT, turned once,
 * LANDSCAPE.
 */
package com.sdk.orientation.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Stand-in for the Chartboost SDK's orientation helper (as the vendored com.norvanor files name it).
 * It works out the screen's current orientation from the display rotation and the configuration.
 */
public class OrientationUtils {
	public static Orientation getCurrentOrientation(Context context) {
		int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
		// The device's natural orientation: the one shown at rotation 0 (a turned display shows the other).
		Orientation natural = (landscape != turned) ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
		return natural.getRotated(rotation);
	}
}

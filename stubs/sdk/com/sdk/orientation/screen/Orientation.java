/*
 * Turns wrap: LANDSCAPE_REVERSE turned once gives ordinal (3+1)%4 = 0, PORTRAIT.
 */
package com.sdk.orientation.screen;

/**
 * Stand-in for the Chartboost SDK's screen orientation type (as the vendored com.norvanor files name
 * it). The four orientations are listed in the order a device turns through them, each a quarter
 * turn (90 degrees) from the one before, as the display's rotation counts them.
 */
public enum Orientation {
	PORTRAIT, LANDSCAPE, PORTRAIT_REVERSE, LANDSCAPE_REVERSE, UNSPECIFIED;

	public enum Angle {
		ANGLE_0, ANGLE_90, ANGLE_180, ANGLE_270
	}

	/** This orientation turned by the given number of quarter turns; UNSPECIFIED stays as it is. */
	Orientation getRotated(int quarterTurns) {
		if (this == UNSPECIFIED) {
			return this;
		}
		return values()[(ordinal() + quarterTurns) % 4];
	}

	public Orientation getRotated90() {
		return getRotated(1);
	}

	public Orientation getRotated180() {
		return getRotated(2);
	}
}

/*
 * setForced has no other effect here.
 */
package com.norvanor;

/**
 * Stand-in for the Chartboost SDK's ad target (as the vendored com.norvanor files name it): it only
 * records whether it was marked forced.
 */
class Target {
	boolean forced;

	void setForced(boolean forced) {
		this.forced = forced;
	}
}

/*
 * Keeps the screen passed to init only so dismiss can log through it; before init, dismiss does
 * nothing.
 */
package com.solrodex.sgp;

/**
 * The free-coin (offer wall) screen. The offer wall is an ad service that is not rebuilt here, so
 * no free-coin screen is ever opened and dismiss has nothing to close.
 */
public class SgpFreeCoin {

	private SgpBaseActivity activity = null;

	public void init(SgpBaseActivity act) {
		activity = act;
	}

	public void dismiss() {
		if (activity != null) {
			activity.log("free coin: no offer wall to close");
		}
	}
}
